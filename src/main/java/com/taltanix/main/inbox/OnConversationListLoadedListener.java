package com.taltanix.main.inbox;

/** Keskusteluluettelon haku onnistui ja näkymä voidaan päivittää. */
public interface OnConversationListLoadedListener {
    /**
     * Takes no arguments and only signals that loading finished.
     */
    void onConversationListLoaded();
}
