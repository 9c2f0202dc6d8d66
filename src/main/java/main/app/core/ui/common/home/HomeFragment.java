/*
 * A ServerListFragment that requests home_cards for the current user type plus the key=value pairs
 * of the tab's query, shows the fixed card as an optional header, and opens a card's deeplink when
 * the card is picked. Factory stores query, fixed and fromStore in the arguments; onViewCreated
 * reads fixed and sets the pick handler, and request reads query on each load.
 */
package main.app.core.ui.common.home;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import app.shared.core.utils.DeeplinkHandler;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.dynamiccards.Fixed.FixedModel;
import co.valmera.app.ui.base.ServerList;
import co.valmera.app.ui.base.ServerListFragment;

import io.reactivex.Single;

import java.util.Map;

/** The home (grow) tab: the fixed card, then the server's cards for the user type and the tab's query. */
public class HomeFragment extends ServerListFragment {
    public static class Factory {
        public static HomeFragment newInstance(String query, FixedModel fixedModel, boolean fromStore) {
            HomeFragment fragment = new HomeFragment();
            Bundle args = new Bundle();
            args.putString("query", query);
            args.putSerializable("fixed", fixedModel);
            args.putBoolean("fromStore", fromStore);
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // fixed is optional: a null FixedModel leaves the list without a header, and otherwise its
        // title and subtitle become two lines.
        FixedModel fixed = (FixedModel) requireArguments().getSerializable("fixed");
        if (fixed != null) list.setHeader(fixed.getTitle() + "\n" + fixed.getSubtitle());
        // A card with a deeplink (a video template) opens its screen.
        list.setOnPick(card -> {
            // Cards without a deeplink key do nothing when picked; for the others, the JSON under
            // that key is parsed into a DeeplinkModel and navigated with the user's type.
            if (card.has("deeplink")) DeeplinkHandler.DeeplinkNavigator.navigate(requireContext(),
                    new Gson().fromJson(card.get("deeplink"), DeeplinkModel.class), dataManager.getUserType());
        });
    }

    @Override
    protected Single<JsonObject> request() {
        Map<String, String> query = ServerList.query("userType", String.valueOf(dataManager.getUserType()));
        String tabQuery = requireArguments().getString("query");
        // The tab query is split on & and each pair on the first = only, so a=b=c gives key a and
        // value b=c; pairs with no = are dropped, and a repeated key keeps its last value, which
        // can also replace userType.
        if (tabQuery != null && !tabQuery.isEmpty()) {
            for (String pair : tabQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) query.put(kv[0], kv[1]);
            }
        }
        return dataManager.getApi().listItems("home_cards", query);
    }

    @Override
    protected String rowText(JsonObject card) {
        return ServerList.text(card, "title") + "\n" + ServerList.text(card, "text");
    }
}
