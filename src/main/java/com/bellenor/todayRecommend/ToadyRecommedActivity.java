package com.bellenor.todayRecommend;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvilix.fastestflashlight.R;
import com.bellenor.adslibrary.AdPosition;
import com.bellenor.adslibrary.AdsLoader;
import com.facebook.ads.NativeAd;

import java.util.Arrays;

/**
 * Today's recommendation: one ad of the general position, or a line saying there is none.
 */
public class ToadyRecommedActivity extends AppCompatActivity implements AdsLoader.Listener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_recommed);
        AdsLoader loader = new AdsLoader(this);
        loader.setPosition(AdPosition.DEFAULT);
        loader.setListener(this);
        loader.load();
    }

    /**
     * A native ad fills the card; an ad view is added below it. Anything else is not shown.
     */
    @Override
    public void onAdLoaded(Object ad) {
        if (ad instanceof NativeAd) {
            NativeAd nativeAd = (NativeAd) ad;
            View card = findViewById(R.id.recommend_native_ad);
            TextView title = (TextView) card.findViewById(R.id.curtain_ad_name);
            TextView text = (TextView) card.findViewById(R.id.curtain_ad_desc);
            TextView button = (TextView) card.findViewById(R.id.curtain_ad_button);
            title.setText(nativeAd.getAdTitle());
            text.setText(nativeAd.getAdBody());
            button.setText(nativeAd.getAdCallToAction());
            nativeAd.registerViewForInteraction(card, Arrays.<View>asList(title, text, button));
            card.setVisibility(View.VISIBLE);
        } else if (ad instanceof View) {
            View adView = (View) ad;
            // An ad view from AdManager's cache may still sit in an earlier screen.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            ((ViewGroup) findViewById(R.id.recommend_root)).addView(adView);
        } else {
            return;
        }
        findViewById(R.id.recommend_empty).setVisibility(View.GONE);
    }

    @Override
    public void onAdFailed(Object reason) {
        findViewById(R.id.recommend_empty).setVisibility(View.VISIBLE);
    }
}
