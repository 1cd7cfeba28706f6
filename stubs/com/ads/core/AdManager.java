/*
 * Stand-in for the ad service's AdManager (not served; no ad network is reached). Once enabled and
 * initialised, every placement is ready; show puts one plain placeholder into the container, and
 * a tap on it closes the ad: the placeholder is removed and the placement's listener hears
 * onAdClosed.
 */
package com.ads.core;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ads.mediation.adapter.AdPlacement;

import java.util.HashMap;
import java.util.Map;

public class AdManager {
    public static boolean enabled;
    private static AdManager instance;

    private boolean initialised;
    private final Map<AdPlacement, AdListener> listeners = new HashMap<>();

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init(Context context) {
        initialised = true;
    }

    public boolean isReady(AdPlacement placement) {
        return enabled && initialised && placement != null;
    }

    public void setListener(AdPlacement placement, AdListener listener) {
        listeners.put(placement, listener);
    }

    public void show(Context context, final AdPlacement placement, ViewGroup container, FrameLayout.LayoutParams params) {
        if (!isReady(placement)) {
            return;
        }
        TextView ad = new TextView(context);
        ad.setText("Ad: " + placement + " (tap to close)");
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.DKGRAY);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewParent parent = view.getParent();
                ((ViewGroup) parent).removeView(view);
                AdListener listener = listeners.get(placement);
                if (listener != null) {
                    listener.onAdClosed(parent);
                }
            }
        });
        container.removeAllViews();
        container.addView(ad, params);
    }

    public interface AdListener {
        void onAdLoaded();

        void onAdClosed(ViewParent parent);
    }
}
