package com.google.vrtoolkit.cardboard;

/**
 * Stand-in for the Cardboard VR toolkit's viewer description; the app reads nothing from it.
 */
public class CardboardDeviceParams
{
}
