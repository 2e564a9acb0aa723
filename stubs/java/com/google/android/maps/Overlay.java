// Stand-in for the Google Maps v1 add-on's com.google.android.maps.Overlay (used as a type only).
package com.google.android.maps;

public abstract class Overlay
{
}
