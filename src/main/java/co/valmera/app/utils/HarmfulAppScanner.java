package co.valmera.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/** Finds which of the server's blocked packages (screen recorders and the like) are installed. */
public class HarmfulAppScanner {
    public interface HarmfulAppCallback {
        void onHarmfulPackagesFound(List<String> harmfulPackageNames);
    }

    private final Context context;

    public HarmfulAppScanner(Context context) {
        this.context = context;
    }

    /** Calls back with the installed ones among packageNames (empty when none). */
    public void checkPackages(List<String> packageNames, HarmfulAppCallback callback) {
        List<String> found = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (String name : packageNames) {
            try {
                pm.getPackageInfo(name, 0);
                found.add(name);
            } catch (PackageManager.NameNotFoundException notInstalled) {
                // not installed
            }
        }
        callback.onHarmfulPackagesFound(found);
    }
}
