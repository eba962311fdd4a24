package tv.pelbevex.icntvplayersdk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

public class SystemUtils {

    /**
     * The box's MAC address from the wired interface, else the wireless one; "" when neither can
     * be read.
     */
    public static String getMac(Context context) {
        String[] interfaces = {"eth0", "wlan0"};
        for (String name : interfaces) {
            try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/" + name + "/address"))) {
                String mac = reader.readLine();
                if (mac != null && !mac.trim().equals("")) {
                    return mac.trim();
                }
            } catch (Exception e) {
                // try the next interface
            }
        }
        return "";
    }
}
