/*
 * Shows a single request, found by the id in the launching intent. It swaps view, detail, editor
 * and map fragments into one frame, and each fragment gets the request id as its "targetRequest"
 * argument. The map fragment also gets this activity as its map callback, which places a marker at
 * the customer's coordinates. Without a data manager the activity starts the launcher with a
 * reconnecting message and finishes instead. A successful edit brings the view screen back through
 * onRequestUpdated.
 */
package com.ralnetix.service.android.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.ralnetix.service.android.R;
import com.ralnetix.service.android.Service;
import com.ralnetix.service.android.model.Request;
import com.ralnetix.service.android.ui.preferences.RequestDetailFragment;
import com.ralnetix.service.android.ui.preferences.RequestEditFragment;
import com.ralnetix.service.android.ui.preferences.RequestMapFragment;
import com.ralnetix.service.android.ui.preferences.RequestViewFragment;
import com.ralnetix.service.android.ui.refresh.Refreshable;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class RequestContainer extends AppCompatActivity implements OnMapReadyCallback {

	/**
	 * Set in onCreate only when a data manager exists; otherwise it stays null. The
	 * fragment-switching methods use it without checking.
	 */
	protected Request request;

	/**
	 * Swaps in the target fragment, stopping any refresh in the current one and passing
	 * the request id as an argument.
	 */
	private void showFragment(final Fragment targetFrame, final boolean refreshStyle) {
		final Fragment current = getFragmentManager().findFragmentById(R.id.requestContainerFrame);
		// Stops any refresh on the outgoing fragment before it is replaced, so its work does not
		// continue behind the new screen.
		if (current instanceof Refreshable) {
			final Refreshable refreshable = (Refreshable) current;
			refreshable.stopRefreshing();
		}

		final Bundle extras = new Bundle();
		extras.putString("targetRequest", request.getRequestId());
		targetFrame.setArguments(extras);
		getFragmentManager().beginTransaction().replace(R.id.requestContainerFrame, targetFrame).commit();
	}

	private void openEditor() {
		// Editing is allowed when the request is editable, or approvable and not yet voted on by
		// the user. It also needs all required custom fields. Each refusal shows a toast naming
		// the request id and leaves the current screen in place.
		if (request.isEditable() || (request.isApprovable() && !request.hasUserVoted())) {
			if (request.hasCompleteCustomFields()) {
				final RequestEditFragment editScreen = new RequestEditFragment();
				showFragment(editScreen, true);
			} else {
				Toast.makeText(this, getString(R.string.errors_missingReqdFields, 
						request.getRequestId()), Toast.LENGTH_LONG).show();					
			}
		} else {
			Toast.makeText(this, getString(R.string.errors_unableToEdit, 
					request.getRequestId()), Toast.LENGTH_LONG).show();			
		}
	}

	private void showLocation() {
		if (request.hasValidLocation()) {
			final RequestMapFragment mapFragment = new RequestMapFragment();
			showFragment(mapFragment, true);
			mapFragment.getMapAsync(this);

		} else {
			Toast.makeText(this, getString(R.string.errors_unableToLocate, request.getRequestId()), Toast.LENGTH_LONG).show();
		}
	}

	// ====================== PUBLIC API OVERRIDES ==========================

	@Override
	public void onMapReady(final GoogleMap googleMap) {
		googleMap.getUiSettings().a(true);
		final String latStr = request.getCustomerLatitude();
		final String lngStr = request.getCustomerLongitude();
		// parseDouble throws on text that is not a number. The map is reached only through
		// showLocation, which first checks hasValidLocation.
		final double lat = Double.parseDouble(latStr);
		final double lng = Double.parseDouble(lngStr);
		final LatLng location = new LatLng(lat, lng);
		
		googleMap.addMarker(new MarkerOptions()
        .position(location)
        .title(request.getCustomer()));
		
		// Centres the camera on the marker at a fixed zoom of 14.
		final CameraPosition cameraPosition = new CameraPosition.Builder().target(location).zoom(14.0F).build();
		googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	/**
	 * Shows the request view fragment.
	 */
	public void showRequestView() {
		final RequestViewFragment requestScreen = new RequestViewFragment();
		showFragment(requestScreen, true);
	}

	/**
	 * Called by the editor after a successful save: shows the request again, as the save reloaded it.
	 */
	public void onRequestUpdated() {
		showRequestView();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_container);

		// make sure our data manager is active -- if not then we need to bounce back to the launcher...
		final String requestId = getIntent().getStringExtra("com.ralnetix.service.android.data.Request.requestId");
		final Service service = (Service) getApplication();

		if (service.getDataManager() == null) {
			final Intent launcherIntent = new Intent(getBaseContext(), Launcher.class);
			launcherIntent.putExtra("com.ralnetix.service.android.ui.Launcher.splashMessage", getString(R.string.misc_reconnecting));
			startActivity(launcherIntent);
			finish();

		} else {
			// From here on, the toolbar and fragments rely on this lookup having found the
			// request.
			request = service.getDataManager().getRequest(requestId);
			// set up the toolbar
			final Toolbar toolbar = (Toolbar) findViewById(R.id.requestContainerToolbar);
			toolbar.setTitle(request.getRequestId());
			setSupportActionBar(toolbar);

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// A fresh start with a loaded request shows the view screen. After recreation, the
		// fragment manager restores whichever screen was showing.
		if (savedInstanceState == null && request != null) {
			showRequestView();
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		// Reports the press as handled for every non-null item except unmatched ids, which fall to
		// default and return false. Home finishes this screen and returns to whatever started it.
		boolean processed = menuItem != null;
		if (menuItem != null) {
			switch (menuItem.getItemId()) {
				case 1005:
					final RequestDetailFragment detailScreen = new RequestDetailFragment();
					showFragment(detailScreen, true);
					break;
				case 1007:
					openEditor();
					break;
				case 1004:
					showRequestView();
					break;
				case 1006:
					showLocation();
					break;
				case android.R.id.home:
					// close this request screen
					finish();
					break;
				default:
					processed = false;
					break;
			}
		}

		return processed;
	}

}
