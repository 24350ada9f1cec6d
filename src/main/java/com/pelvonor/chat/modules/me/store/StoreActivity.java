package com.pelvonor.chat.modules.me.store;

/**
 * The car store opened from a banner's "limo" action. It is the car screen itself; the "type"
 * extra ("my") picks the user's own cars.
 */
public class StoreActivity extends CarActivity {
}
