/*
 * Screen listing the nations fetched from the server. Each time it comes to the foreground,
 * onResume empties the adapter, shows the loading background and requests the list through REST.
 * The listener then copies the result into listNation, hands that list to the adapter, redraws the
 * rows and hides the background. onCreate wires the title, which bounces and closes the screen,
 * the vertical list with dividers and its adapter, and asks the ad view for a list banner.
 */
package co.draleria.apps.voya.Activity.NationList;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.draleria.apps.voya.Activity.WrappedActivity;
import co.draleria.apps.voya.HTTP.Listeners.OnGetNationListListener;
import co.draleria.apps.voya.HTTP.Objects.Nation;
import co.draleria.apps.voya.HTTP.REST;
import co.draleria.apps.voya.R;
import co.draleria.apps.voya.View.AdView;
import co.draleria.apps.voya.View.NotificationLayoutBackground.NotificationListBackground;

import java.util.ArrayList;
import java.util.List;

public class ActivityNationList extends WrappedActivity {
    TextView tvTitle;

    AdapterNationList adapterNationList;

    Animation animButton;

    NotificationListBackground notificationBG;

    /**
     * After the first load the adapter holds this same list object, so the adapter's
     * clearListItems also empties it.
     */
    List<Nation> listNation = new ArrayList<>();

    OnGetNationListListener onGetNationListListener
            = nationList -> {
                listNation.clear();
                listNation.addAll(nationList);

                adapterNationList.setList(listNation);
                adapterNationList.notifyDataSetChanged();
                notificationBG.setHide();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nation_list);

        animButton = AnimationUtils.loadAnimation(this, R.anim.bounce_button);

        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setOnClickListener(view -> {
            view.startAnimation(animButton);
            this.finish();
        });

        RecyclerView rvNationList = findViewById(R.id.rvNationList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rvNationList.setLayoutManager(layoutManager);

        adapterNationList = new AdapterNationList();
        // The adapter copies this into each holder, and a holder uses it to start the course list.
        adapterNationList.activity = this;
        rvNationList.setAdapter(adapterNationList);

        notificationBG = findViewById(R.id.notificationBG);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        rvNationList.addItemDecoration(itemDecoration);

        AdView adView = findViewById(R.id.adView);
        adView.getAdListBanner();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list is emptied and refetched on every resume instead of being kept from the last
        // visit.
        adapterNationList.clearListItems();
        notificationBG.setLoading();
        REST.getNationList(this, onGetNationListListener);
    }
}
