/*
 * Static helpers for device details and local images: the Wi-Fi MAC address, the first
 * non-loopback IPv4 address across network interfaces, and a bitmap decoded from a file path. None
 * keeps state, and the constructor ignores its context.
 */
package tv.pelbevex.icntvplayersdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class PelbevexUtils {

    public PelbevexUtils(Context context) {

    }
    

    public static String getMAC(Context context){
        // Returned unchanged when the Wi-Fi service gives no connection info or no MAC address.
        String macAddress = "00:00:00:00:00:00";
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        if (info != null) {
            String addr = info.getMacAddress();
            if (addr != null) {
                Log.d("PelbevexUtils", "getWifiMacAddr:" + addr);
                macAddress = addr;
            }
        }     
        return macAddress;
    }
    public static String getIP()
    {
    	  try {  
              // Interfaces and their addresses are walked in enumeration order and the first
              // non-loopback address whose text is IPv4 wins; if none qualifies, or enumeration
              // throws SocketException, an empty string is returned.
              for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {  
                  NetworkInterface nif = (NetworkInterface) en.nextElement();        
                  for (Enumeration inet = nif.getInetAddresses(); inet.hasMoreElements();) 
                  {  
                      InetAddress ip = (InetAddress) inet.nextElement();  
                      if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())) 
                      {   
                          return ip.getHostAddress();
                      }  
                  }  
              }  
          } 
    	  catch (SocketException e) {  
              e.printStackTrace();  
          }  
          return "";  
    } 
    
    
    public static Bitmap getDiskBitmap(String pathString)
    {
       Bitmap bitmap = null;
       // Yields null when the file is missing, when decoding fails, or when any exception is
       // thrown, since the catch discards it.
       try
       {
            File file = new File(pathString);
          if(file.exists())
           {
                bitmap = BitmapFactory.decodeFile(pathString);
           }
        } catch (Exception e)
        {   
       }
       return bitmap;
    }

}
