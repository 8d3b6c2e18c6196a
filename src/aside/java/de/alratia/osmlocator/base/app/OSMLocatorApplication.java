/*
 * At app start, fills a d0_2 with l_2.e and l_2.f, builds an l_2 from it and registers a j_2 made
 * from that as activity lifecycle callbacks.
 */
package de.alratia.osmlocator.base.app;

import android.app.Application;

import m.d0_2;

import z5.j_2;
import z5.k_2;
import z5.l_2;

public class OSMLocatorApplication extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();

        int[] themeOverlayAttrs = k_2.a;
        d0_2 optionsBuilder = new d0_2();
        optionsBuilder.q = l_2.e;
        optionsBuilder.t = l_2.f;
        l_2 options = new l_2(optionsBuilder);
        registerActivityLifecycleCallbacks(new j_2(options));
    }
}
