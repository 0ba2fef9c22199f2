// Stand-in for the Octopus manager SDK's OctopusApplication (com.octopus.managersdk), which no registry here serves.
package com.octopus.managersdk;

import android.app.Application;

public class OctopusApplication extends Application {
}
