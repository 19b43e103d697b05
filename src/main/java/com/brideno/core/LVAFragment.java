package com.brideno.core;

import android.app.Fragment;

/**
 * Base class of the app's tab fragments.
 */
public class LVAFragment extends Fragment {
}
