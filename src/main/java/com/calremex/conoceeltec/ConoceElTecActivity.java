/*
 * Root activity that adds no behavior of its own to TiRootActivity.
 */
package com.calremex.conoceeltec;

import org.appcelerator.titanium.TiRootActivity;

public final class ConoceElTecActivity extends TiRootActivity
{
       
}
