/*
 * Entry point for the car host: it decides which hosts may bind, and it opens a new MainSession
 * for each session request.
 */
package de.alratia.osmlocator.base.car;

import android.content.pm.ApplicationInfo;

import androidx.car.app.CarAppService;
import androidx.car.app.Session;
import androidx.car.app.validation.HostValidator;

import app.car.screens.MainSession;

import de.alratia.fuellocator.R;

public class AppMainService extends CarAppService {

    @Override
    public final HostValidator createHostValidator() {
        // Debuggable builds accept any host; other builds accept only the hosts in the allowlist
        // array resource.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return HostValidator.ALLOW_ALL_HOSTS_VALIDATOR;
        } else {
            return new HostValidator.Builder(getApplicationContext())
                    .addAllowedHosts(R.array.hosts_allowlist_sample)
                    .build();
        }
    }

    @Override
    public final Session onCreateSession() {
        return new MainSession();
    }
}
