/*
 * Loads the platform list with PlatformsSession once per fragment instance and binds it through
 * CommonAdapter. A row click writes the platform id and name into the snail DataCache's
 * paymentParams, which later screens read. onCreate resets paymentParams, and onActivityCreated
 * reuses the loaded list when the view is rebuilt.
 */
package com.snail.billing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.net.HttpSession;
import com.android.util.ResUtil;
import com.snail.billing.DataCache;
import com.snail.billing.PaymentConst;
import com.snail.billing.PaymentParams;
import com.snail.billing.json.JsonPlatforms;
import com.snail.billing.session.PlatformsSession;
import com.snail.sdk.core.adapter.CommonAdapter;
import com.snail.sdk.core.adapter.ViewHolder;

/**
 * The recharge screen: the game's pay platforms with their PaymentConst icons. A platform opens the
 * mobile-card screen (TYPE_MOBILE_CARD) or the denomination screen.
 */
public class StateImprestFragment extends BillingFragment implements AdapterView.OnItemClickListener {

	private ListView listView;

	private PlatformsSession platformsSession;

	private JsonPlatforms jsonPlatforms;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// a new recharge starts with no platform, card or area of an earlier one
		DataCache.getInstance().paymentParams = new PaymentParams();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflate(inflater, container, "cyrorel_imprest_activity", "充值");
		((TextView) view.findViewById(ResUtil.getViewId("cyrorel_imprest_text_account"))).setText("账号: " + DataCache.getInstance().importParams.account);
		listView = (ListView) view.findViewById(ResUtil.getViewId("cyrorel_imprest_list_view"));
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// back from a pay screen shows the list already loaded
		if (jsonPlatforms == null) {
			// Kept so that only this request's answer is parsed in onHttpCallback.
			platformsSession = new PlatformsSession();
			request(platformsSession);
		} else {
			showPlatforms();
		}
	}

	@Override
	public void onHttpCallback(HttpSession... httpSessions) {
		for (HttpSession httpSession : httpSessions) {
			if (httpSession.equals(platformsSession)) {
				JsonPlatforms result = new JsonPlatforms((String) platformsSession.getResponseData());
				// Only code "1" keeps the result; on failure jsonPlatforms stays null, so the list
				// is requested again the next time the view is created.
				if (result.getCode().equals("1")) {
					jsonPlatforms = result;
					showPlatforms();
				} else {
					Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void showPlatforms() {
		// The adapter shows exactly jsonPlatforms.getPlatforms, the same list that onItemClick
		// indexes, so a row's position matches its platform.
		listView.setAdapter(new CommonAdapter<JsonPlatforms.Platform>(getActivity(), jsonPlatforms.getPlatforms(), ResUtil.getLayoutId("cyrorel_imprest_item")) {

			@Override
			public void convert(ViewHolder helper, JsonPlatforms.Platform item, int position) {
				// The icon name is looked up with the platform id as text; an id with no entry
				// gets resource 0, so no image is shown.
				String image = PaymentConst.IMAGE.get(String.valueOf(item.getId()));
				((ImageView) helper.getView(ResUtil.getViewId("cyrorel_imprest_item_icon"))).setImageResource(image == null ? 0 : ResUtil.getDrawableId(image));
				((TextView) helper.getView(ResUtil.getViewId("cyrorel_imprest_item_text"))).setText(item.getName());
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JsonPlatforms.Platform platform = jsonPlatforms.getPlatforms().get(position);
		// Set before the next screen opens so that screen can read them from DataCache.
		DataCache.getInstance().paymentParams.platformId = platform.getId();
		DataCache.getInstance().paymentParams.platformName = platform.getName();
		if (platform.getId() == PaymentConst.TYPE_MOBILE_CARD) {
			startFragment(new PayMobileCardFragment());
		} else {
			startFragment(new PayOneFragment());
		}
	}
}
