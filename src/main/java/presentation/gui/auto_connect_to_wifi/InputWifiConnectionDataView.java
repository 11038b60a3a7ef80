/*
 * Shows the credentials card for the Wi-Fi search. It pre-fills the SSID from the current Wi-Fi
 * connection and validates both fields before handing them on. When there is no active network,
 * the input fields are hidden and a reload button is shown instead. Pressing reload repeats the
 * connectivity check and refills the SSID. The showPassword flag and the eye icon together switch
 * the password field between plain and masked text.
 */
package presentation.gui.auto_connect_to_wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nortetia.R;
import com.nortetia.devsupport.app.SupAndroid;
import com.nortetia.devsupport.callbacks.Callback2;
import com.nortetia.devsupport.tools.ToolsResources;
import com.nortetia.devsupport.tools.ToolsView;
import com.nortetia.devsupport.watchers.SimpleTextWatcher;

import presentation.gui._root.dialogs.ExceptionTextMapper;
import presentation.gui.custom_views.view_manager.NavigationCard;

public class InputWifiConnectionDataView extends NavigationCard {
	private boolean showPassword = false;
	private Callback2<String,String> onSearchClicked ;
	private String title;

	public InputWifiConnectionDataView(String title, Callback2<String,String> onSearchClicked){
		this.title = title;
		this.onSearchClicked = onSearchClicked;

		restoreKeyboard(true);

	}

	@Override
	public int getLayout() {
		return R.layout.input_wifi_connection_data_view;
	}

	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * True when there is no active network, or when the active one is neither connected nor
	 * connecting.
	 */
	private boolean disabledInternet(){
		ConnectivityManager cm =
			(ConnectivityManager)SupAndroid.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork == null || !activeNetwork.isConnectedOrConnecting();
	}


	/**
	 * Returns the connected Wi-Fi SSID without surrounding double quotes, or null. For example, a
	 * reported value of "\"Home\"" becomes Home. It also returns null when Wi-Fi is not connected,
	 * or when no readable name is found.
	 */
	private String getCurrentNetworkSsid(Context context) {
		String currentSsid = null;

		ConnectivityManager connManager =
			(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (networkInfo.isConnected()) {
			WifiManager wifiManager =
				(WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

			WifiInfo wifiInfo = wifiManager.getConnectionInfo();

			currentSsid = wifiInfo.getSSID();

			// The check ignores case. When the reported SSID holds the text unknown ssid, the name
			// is taken from the active network's extra info and stripped of quotes the same way.
			// If that extra info is missing, or the active network is not connected, the result is
			// null.
			if(currentSsid.toLowerCase().contains("unknown ssid")){
				NetworkInfo netInfo = connManager.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isConnected()) {
					String netSSID = netInfo.getExtraInfo();
					if(netSSID != null){
						netSSID = netSSID.replaceAll("^\"|\"$", "");
						currentSsid = netSSID;
					}
					else{
						currentSsid = null;
					}
				}
				else{
					currentSsid = null;
				}
			}
			else{
				// The regex removes only one leading and one trailing quote, so quotes inside the
				// name stay.
				currentSsid = currentSsid.replaceAll("^\"|\"$", "");
			}
		}
		else{
			currentSsid = null;
		}

		return currentSsid;
	}


	@Override
	public void bindView(View view) {
		super.bindView(view);

		final ImageView showPasswordView = view.findViewById(R.id.show_password);
		final ImageView reloadNetwork = view.findViewById(R.id.vReload);
		final LinearLayout screenFields = view.findViewById(R.id.vScreenFields);

		final EditText ssid = view.findViewById(R.id.input_wifi_connection_data_ssid);
		String currentNetworkName = getCurrentNetworkSsid(view.getContext());

		// The reload handler reads the SSID before checking connectivity. When the device is
		// online it shows the fields again, hides reload, and either fills the SSID or shows a
		// toast if Wi-Fi has no name.
		reloadNetwork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String currentNetwork = getCurrentNetworkSsid(view.getContext());

				if(disabledInternet()){
					ExceptionTextMapper.showError(view.getContext(), new Exception(ToolsResources.getString(R.string.error_internet)));
					screenFields.setVisibility(View.GONE);
					reloadNetwork.setVisibility(View.VISIBLE);
				} else {
					if(!disabledInternet()){
						screenFields.setVisibility(View.VISIBLE);
						reloadNetwork.setVisibility(View.GONE);
						if(currentNetwork==null){
							Toast.makeText(view.getContext(), R.string.error_autoconnect_wifi_disabled, Toast.LENGTH_LONG).show();
						}
						else{
							ssid.setText(currentNetwork);
						}
					}
				}

			}
		});

		// The same offline and online split applies on first bind. Offline hides the fields behind
		// the reload button. Online with no Wi-Fi name only shows a toast.
		if(disabledInternet()){
			ExceptionTextMapper.showError(view.getContext(), new Exception(ToolsResources.getString(R.string.error_internet)));
			screenFields.setVisibility(View.GONE);
			reloadNetwork.setVisibility(View.VISIBLE);
		}
		else{
			if(currentNetworkName==null){
				Toast.makeText(view.getContext(), R.string.error_autoconnect_wifi_disabled, Toast.LENGTH_LONG).show();
			}
		}



		// This runs on every path. A null name sets no SSID, leaving the field empty.
		ssid.setText(currentNetworkName);

		ssid.addTextChangedListener(new SimpleTextWatcher(s -> {
			if (s.toString().trim().length() > 0) {
				ssid.setError(null);
			}
		}));

		final EditText password = view.findViewById(R.id.input_wifi_connection_data_password);
		// Typing a non-blank password clears its error. It also brings back the eye icon, which
		// the empty-password check hides.
		password.addTextChangedListener(new SimpleTextWatcher(s -> {
			if (s.toString().trim().length() > 0) {
				password.setError(null);
				showPasswordView.setVisibility(View.VISIBLE);
			}
		}));


		Button searchBtn = view.findViewById(R.id.input_wifi_connection_data_search_btn);
		searchBtn.setOnClickListener(v -> {
			String ssidText = ssid.getText().toString().trim();
			String passwordText = password.getText().toString().trim();
			// Both fields are checked before returning, so a single tap marks every empty field at
			// once, not just the first.
			if (ssidText.length() == 0) {
				ssid.setError(view.getContext().getString(R.string.input_wifi_connection_ssid_is_empty_error));
			}
			if (passwordText.length() == 0 ) {
				password.setError(view.getContext().getString(R.string.input_wifi_connection_password_is_empty_error));
				showPasswordView.setVisibility(View.GONE);
			}
			// The product is zero when either trimmed field is empty, and then the callback is not
			// called.
			if (ssidText.length() * passwordText.length() == 0)
				return;

			ToolsView.hideKeyboard(view.findFocus());

			onSearchClicked.callback(ssidText, passwordText);
		});

		showPasswordView.setOnClickListener(v -> {

			// Each tap flips showPassword and swaps the transformation.
			// HideReturnsTransformationMethod shows the text plainly, and
			// PasswordTransformationMethod masks it. The cursor is placed back at the end of the
			// text.
			if(!showPassword){
				showPasswordView.setImageResource(R.drawable.ic_visibility_off);
				showPassword = true;
				password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				password.setSelection(password.getText().length());
			}
			else{
				showPasswordView.setImageResource(R.drawable.ic_visibility);
				showPassword = false;
				password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				password.setSelection(password.getText().length());
			}
		});

		// On KitKat and older, the search button gets a drawable background.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			searchBtn.setBackgroundResource(R.drawable.fake_material_button);
		}
	}
}
