// Stand-in for the on-device IDE's runtime debug bridge, which the IDE puts into its own debug
// builds to hand the app's log to the IDE package named in the second argument. No registry
// serves it and the IDE is a host program, so this does nothing.
package adrt;

import android.content.Context;

public class ADRTLogCatReader {
	public static void onContext(Context context, String idePackage) {
	}
}
