package tv.pelbevex.icntvplayersdk.playerutils;

import android.content.Context;

/**
 * Keeps the application context for the players that are built after init.
 */
public class PlayerBuildHelper {

    private static PlayerBuildHelper mInstance;
    private Context mContext;

    private PlayerBuildHelper() {
    }

    public static synchronized PlayerBuildHelper getInstance() {
        if (mInstance == null) {
            mInstance = new PlayerBuildHelper();
        }
        return mInstance;
    }

    public void init(Context context) {
        mContext = context;
    }
}
