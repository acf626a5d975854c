package com.talvimex.projecttoe;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pushbots.push.Pushbots;
import com.talvimex.projecttoe.controller.IToeController;
import com.talvimex.projecttoe.toepushbots.ToeNotificationCustomHandler;
import com.talvimex.projecttoe.util.Utilities;

import javax.inject.Inject;

import dagger.ObjectGraph;

/**
 * Builds the dependency graph that every screen, service and receiver injects itself from, and
 * sets up what they all rely on: the image loader, the static context of Utilities and the push
 * handler.
 */
public class ApplicationToe extends Application {

    private ObjectGraph objectGraph;
    private Tracker tracker;

    @Inject
    IToeController toeController;

    @Override
    public void onCreate() {
        super.onCreate();
        Utilities.setApplicationContext(this);

        DisplayImageOptions cachedImages = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(cachedImages).build());

        // Pushes reach ToeNotificationCustomHandler instead of the default handler.
        Pushbots.sharedInstance().init(this);
        Pushbots.sharedInstance().setCustomHandler(ToeNotificationCustomHandler.class);

        objectGraph = ObjectGraph.create(new ToeDaggerModule(this));
        objectGraph.inject(this);
        toeController.startUP(this);
    }

    public ObjectGraph getObjectGraph() {
        return objectGraph;
    }

    /**
     * Created on first use and shared afterwards.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("YOUR_GA_TRACKING_ID");
        }
        return tracker;
    }
}
