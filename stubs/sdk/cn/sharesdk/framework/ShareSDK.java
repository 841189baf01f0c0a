// Stand-in for the social share service's library, which no registry serves: it needs no setting
// up, since OnekeyShare hands shares to Android's own share sheet.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK
{
	public static void initSDK(Context context)
	{
	}
}
