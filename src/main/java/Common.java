/*
 * Reads CPU details from Linux kernel pseudo-files. GetCPU returns the first /proc/cpuinfo line
 * that mentions "hardware", and getMaxCpuFreq returns cpu0's maximum frequency from sysfs. The two
 * static methods share no state, and each returns a fallback value instead of throwing when the
 * file cannot be read.
 */
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class Common {
    public static String GetCPU() {
        String Mcpu = "";
        try {
            String path = "/proc/cpuinfo";
            String line;
            String hardwareLine = "";
            FileReader fr = new FileReader(path);
            try (BufferedReader localBufferedReader = new BufferedReader(fr, 8192)) {
                while ((line = localBufferedReader.readLine()) != null) {
                    // The match ignores case and may fall anywhere in the line, so the whole line,
                    // label included, is returned. Only the first match counts.
                    if (line.toLowerCase().indexOf("hardware") != -1) {
                        hardwareLine = line;
                        break;
                    }
                }
            }
            // This stays empty when no line matches. An exception raised earlier also leaves Mcpu
            // empty, because the catch below swallows it.
            Mcpu = hardwareLine;
        } catch (Exception localException) {
            // fall back to an empty string
        }
        return Mcpu;
    }

    public static int getMaxCpuFreq() {
        // This default is returned unchanged when the file is missing or unreadable.
        int result = 1600000;
        String kCpuInfoMaxFreqFilePath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(kCpuInfoMaxFreqFilePath);
            br = new BufferedReader(fr);
            String text = br.readLine();
            // Only the first line is parsed, and trim drops surrounding whitespace first.
            result = Integer.parseInt(text.trim());
        } catch (FileNotFoundException e) {
            // keep the default frequency
        } catch (IOException e) {
            // keep the default frequency
        } finally {
            // Each reader is closed in its own try, so a failed close never replaces the value
            // already computed.
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }
}
