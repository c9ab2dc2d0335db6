/*
 * Offers a static prepare hook that takes a context and does nothing.
 */
package com.zenbevio.exit;

import android.content.Context;

public class ExitHelper
{
	public static void prepare(Context context)
	{
	}
}
