package com.facebook.react;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PackageList that React Native's autolinking generates. This build links no
 * package, so the list is empty and open to the packages added by hand.
 */
public class PackageList {
    public PackageList(Application application) {
    }

    public List<ReactPackage> getPackages() {
        // Empty here, while the generated list includes MainReactPackage.
        return new ArrayList<>();
    }
}
