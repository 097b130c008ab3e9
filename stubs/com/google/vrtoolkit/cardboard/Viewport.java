package com.google.vrtoolkit.cardboard;

/**
 * Stand-in for the Cardboard VR toolkit's viewport; the app reads nothing from it.
 */
public class Viewport
{
}
