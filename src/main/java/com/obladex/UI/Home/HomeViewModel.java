package com.obladex.UI.Home;

import androidx.lifecycle.ViewModel;

/**
 * ViewModel of HomeFragment (the first step of the life-insurance form); it holds no state.
 */
public class HomeViewModel extends ViewModel {

    public HomeViewModel() {
    }
}
