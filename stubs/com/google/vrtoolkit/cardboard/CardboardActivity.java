package com.google.vrtoolkit.cardboard;

import android.app.Activity;

/**
 * Stand-in for the Cardboard VR toolkit's activity (a headset SDK that no registry serves in
 * this form). The headset calls these callbacks on a device; here a try or a test calls them.
 */
public class CardboardActivity extends Activity
{
    /**
     * The view runs its own frames while it is attached, so nothing more is needed here.
     */
    public void setCardboardView(CardboardView cardboardView)
    {
    }

    public void onCardboardTrigger()
    {
    }

    public void onInsertedIntoCardboard(CardboardDeviceParams params)
    {
    }

    public void onRemovedFromCardboard()
    {
    }
}
