/*
 * Walks the user through choosing year, make, model, mileage and a Bluetooth device, using picker
 * dialogs that open one after another. The vehicle list is requested once in onCreate through
 * VehicleLoader. The Done button starts a MaintenanceLoader for the chosen car. Its result leads
 * through optional engine and transmission pickers and a terms dialog to finishCarCreation, which
 * stores the car, the odometer and the matching maintenance checkpoints, then opens MainActivity.
 * Selections are written to the arguments Bundle in onStop and read back in onStart, and a
 * Facebook login button sends its results through onActivityResult.
 */
package adam.oiled.uiLayer.fragment;

import adam.oiled.R;
import adam.oiled.app.App;
import adam.oiled.domainLayer.async.JobExecutor;
import adam.oiled.domainLayer.facade.Facade;
import adam.oiled.domainLayer.facade.managers.BluetoothHelper;
import adam.oiled.domainLayer.facade.managers.PreferenceManager;
import adam.oiled.domainLayer.model.CarModel;
import adam.oiled.serviceLayer.loaders.MaintenanceLoader;
import adam.oiled.serviceLayer.loaders.VehicleLoader;
import adam.oiled.serviceLayer.model.Maintenance;
import adam.oiled.serviceLayer.services.LocationService;
import adam.oiled.uiLayer.activity.CarCreationActivity;
import adam.oiled.uiLayer.activity.MainActivity;
import adam.oiled.uiLayer.dialog.CarPickerDialog;
import adam.oiled.uiLayer.dialog.MileagePickerDialog;
import adam.oiled.utils.FlurryHelper;
import adam.oiled.utils.Utilities;

import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ctrlplusz.anytextview.AnyTextView;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Create it through newInstance, which sets the callback and an empty arguments Bundle;
 * setBluetoothDevice, onStop and restoreViews all write to or read from that Bundle.
 */
public class CarCreationFragment extends Fragment {

    public static final String TAG = "car_crt_fragment";

    private TextView txtMake;
    private TextView txtModel;
    private TextView txtYear;
    private TextView txtMileage;
    /**
     * Shows the welcome message while idle and the obtaining-tip text while maintenance data
     * loads.
     */
    private AnyTextView txtTip;
    private TextView txtBluetooth;
    private Button doneButton;
    private MaintenanceLoader maintenanceLoader;
    /**
     * Counts taps on the root layout; at exactly 10 it switches on debug mode and the listener is
     * removed, so counting stops there.
     */
    int egg_count;

    /**
     * These selections stay null until picked; checkButtonState enables Done only when the
     * required ones are non-null.
     */
    private String make;
    private String model;
    private String year;
    private String mileage;
    private String bluetooth;
    /**
     * Set by setBluetoothDevice and read back from the arguments; outside debug mode
     * finishCarCreation reads its address, so it must be set by then.
     */
    private BluetoothDevice device;

    /**
     * Created in onActivityCreated; onActivityResult forwards to it so the LoginButton receives
     * its login result.
     */
    CallbackManager callbackManager;

    /**
     * Filled by the maintenance callback; pickedEngine and pickedTransmission are indexes into
     * engines and transmissions.
     */
    private List<Maintenance> maintenance;
    private List<String> engines;
    private List<String> transmissions;

    /**
     * Left at 0 when its picker is skipped because only one option exists, which then selects that
     * single option.
     */
    private int pickedEngine;
    private int pickedTransmission;

    /**
     * True from the start of showTermsDialog until the user agrees; a maintenance result that
     * arrives in that window does not reopen the engine and transmission pickers.
     */
    private boolean isTermsDialogShowed;
    /**
     * Set only by the maintenance callback and checked by showEngineAndTransmissionDialog, so
     * those pickers never open before engines and transmissions exist.
     */
    private boolean isMaintenanceLoaded;

    /**
     * Enforces the order year, then make, then model: for example, tapping Model with no year
     * opens the year picker, and with a year but no make it opens the make picker.
     */
    private View.OnClickListener rowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rowYear:
                    showYearPickerDialog();
                    break;

                case R.id.rowMake:
                    if (year == null) {
                        showYearPickerDialog();
                    } else {
                        showMakePickerDialog();
                    }
                    break;

                case R.id.rowModel:
                    if (year == null) {
                        showYearPickerDialog();
                        return;
                    }

                    if (make == null) {
                        showMakePickerDialog();
                    } else {
                        showModelPickerDialog();
                    }
                    break;

                case R.id.rowMileage:
                    showMileagePickerDialog();
                    break;

                // The Bluetooth row only asks the host through the callback; the fragment shows no
                // device list of its own.
                case R.id.rowBluetooth:
                    showBluetoothPickerDialog();
                    break;
            }
        }
    };

    /**
     * When offline, the retry in the connection dialog calls performClick, so the whole listener
     * runs again, including the online check.
     */
    private View.OnClickListener doneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            FlurryHelper.postAnalyticsEventPair(FlurryHelper.CLICK_DONE_BUTTON,null);

            // Dims the layout and disables Done while loading, so a second tap cannot start
            // another loader until onError enables it again.
            if (Utilities.isOnline(getActivity())) {
                startLogoAnimation();
                txtTip.setVisibility(View.VISIBLE);
                txtTip.setText(getString(R.string.obtaining_tip));

                // set half alpha for activity layout
                getActivity().findViewById(R.id.linLay).setAlpha(0.5f);
                doneButton.setEnabled(false);
                doneButton.setAlpha(0.5f);

                // Requests maintenance data for the current make, model and year; the callback
                // either continues to the pickers or undoes the loading UI.
                maintenanceLoader = new MaintenanceLoader(make, model, year, new MaintenanceLoader.MaintenanceLoaderCallback() {
                    @Override
                    public void onMaintenanceLoaded(Set<String> engineCodes, Set<String> transmissionCodes, List<Maintenance> maintenances) {
                        engines = new ArrayList<String>(engineCodes);
                        // "ALL" is removed so it is never offered as a choice. If it was the only
                        // code, transmissions ends up empty and finishCarCreation adds "ALL" back
                        // so index 0 still works.
                        if (transmissionCodes.contains("ALL")) transmissionCodes.remove("ALL");
                        transmissions = new ArrayList<String>(transmissionCodes);
                        maintenance = maintenances;
                        isMaintenanceLoaded = true;
                        // Skipped while the terms dialog is open, so it does not stack new pickers
                        // on top of it.
                        if (!isTermsDialogShowed) showEngineAndTransmissionDialog();
                    }

                    @Override
                    public void onError() {
                        // Reverses every change made in onClick: stops the spinner, restores the
                        // tip, the layout alpha and the Done button, then logs an unsupported-car
                        // event with year, make and model.
                        stopAnimation();
                        txtTip.setText(getString(R.string.welcome_message));
                        showBadDialog();

                        // set original alpha
                        getActivity().findViewById(R.id.linLay).setAlpha(1.0f);

                        doneButton.setEnabled(true);
                        doneButton.setAlpha(1f);

                        Map<String,String> map = new HashMap<String,String>();
                        map.put("year",year);
                        map.put("make",make);
                        map.put("model",model);
                        FlurryHelper.postAnalyticsEvent(FlurryHelper.CAR_NOT_SUPPORTED,map);
                    }
                });
                maintenanceLoader.execute();
            } else {
                Utilities.showNoInternetConnectionDialog(getActivity(), false, new Utilities.RetryInterface() {
                    @Override
                    public void onRetry() {
                        doneButton.performClick();
                    }
                });
            }
        }
    };

    /**
     * Non-cancelable; the neutral button opens an email chooser whose subject is set and whose
     * body holds year, make and model, in that order, as filled by String.format.
     */
    private void showBadDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(":(");
        builder.content(getString(R.string.car_doesnt_support));
        builder.cancelable(false);
        builder.positiveText("OK");
        builder.neutralText(getString(R.string.send_email));
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onNeutral(MaterialDialog dialog) {
                super.onNeutral(dialog);
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Oiled doesn\u2019t support my car");
                emailIntent.putExtra(Intent.EXTRA_TEXT, String.format("Hi Oiled team, I am trying to use the Oiled app with my %s %s %s, and I got an error that my car isn\u2019t supported. I\u2019d like to let you know in case you can support my car in the future. Thanks!", year, make, model));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@carcare.example" });
                // createChooser lets the user pick which mail app sends the message.
                startActivity(Intent.createChooser(emailIntent, "Send Email"));
            }
        });
        builder.show();
    }


    /**
     * The callback is set on the instance directly, while the empty Bundle is the store that later
     * holds the selections.
     */
    public static CarCreationFragment newInstance(CarCreationFragmentCallback callback) {
        CarCreationFragment fragment = new CarCreationFragment();
        fragment.setCallback(callback);

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryHelper.postAnalyticsEventPair(FlurryHelper.OPEN_CAR_CREATION_SCREEN,null);
        if (!Utilities.isOnline(getActivity())) {
            checkInternetConnection();
        } else {
            loadMakeAndModels();
        }
        // Runs on every onCreate, so the unit preference always follows the current default
        // locale.
        checkUserUnit();
    }

    private void checkUserUnit() {
        Log.d("tag", "Locale " + Locale.getDefault());
        // Locale.equals compares language, country and variant, so only en_US and en_GB give
        // miles; es_US, for example, gets kilometers.
        if (Locale.getDefault().equals(Locale.US) || Locale.getDefault().equals(Locale.UK)) {
            PreferenceManager.getInstance().setUnit(PreferenceManager.KEY_MILES);
        } else {
            PreferenceManager.getInstance().setUnit(PreferenceManager.KEY_KILOMETERS);
        }

    }

    /**
     * Retry calls this method again, so the dialog keeps coming back until the device is online,
     * and then the vehicle list is requested.
     */
    private void checkInternetConnection() {
        if (!Utilities.isOnline(getActivity())) {
            Utilities.showNoInternetConnectionDialog(getActivity(), true, new Utilities.RetryInterface() {
                @Override
                public void onRetry() {
                    checkInternetConnection();
                }
            });
        } else {
            loadMakeAndModels();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The rows and labels are looked up through the activity in onActivityCreated, not through
        // this returned view.
        return inflater.inflate(R.layout.fragment_car_creation, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast means this fragment can only be hosted by CarCreationActivity.
        CarCreationActivity activity = (CarCreationActivity) getActivity();

        LinearLayout rowMake = (LinearLayout) activity.findViewById(R.id.rowMake);
        LinearLayout rowModel = (LinearLayout) activity.findViewById(R.id.rowModel);
        LinearLayout rowYear = (LinearLayout) activity.findViewById(R.id.rowYear);
        LinearLayout rowMileage = (LinearLayout) activity.findViewById(R.id.rowMileage);
        LinearLayout rowBluetooth = (LinearLayout) activity.findViewById(R.id.rowBluetooth);

        rowMake.setOnClickListener(rowListener);
        rowModel.setOnClickListener(rowListener);
        rowYear.setOnClickListener(rowListener);
        rowMileage.setOnClickListener(rowListener);
        rowBluetooth.setOnClickListener(rowListener);

        txtMake = (TextView) activity.findViewById(R.id.txtMake);
        txtModel = (TextView) activity.findViewById(R.id.txtModel);
        txtYear = (TextView) activity.findViewById(R.id.txtYear);
        txtMileage = (TextView) activity.findViewById(R.id.txtMileage);
        txtBluetooth = (TextView) activity.findViewById(R.id.txtBluetooth);

        doneButton = (Button) activity.findViewById(R.id.doneButton);
        doneButton.setOnClickListener(doneListener);
        // Nothing is chosen yet here, so Done starts disabled; restoreViews in onStart checks the
        // button again.
        checkButtonState();

        txtTip = (AnyTextView) getActivity().findViewById(R.id.txtTip);
        txtTip.setText(getString(R.string.welcome_message));
        // ten taps on the layout enable debug mode
        getActivity().findViewById(R.id.rltlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("tag", "click");
                egg_count++;
                if (egg_count == 10) {
                    Toast.makeText(getActivity(), "Debug mode enabled", Toast.LENGTH_SHORT).show();
                    getActivity().findViewById(R.id.rltlay).setOnClickListener(null);
                    PreferenceManager.getInstance().putDebugModeEnabled(true);
                }
            }
        });

        // The login asks for the email permission; on success a Graph "me" request runs
        // asynchronously and its email is only logged, while cancel and error do nothing.
        callbackManager = CallbackManager.Factory.create();
        LoginButton loginButton = (LoginButton) getActivity().findViewById(R.id.login_button);
        loginButton.setReadPermissions("email");
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();

                GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.d("tag", "FUCKING EMAIL " + object.optString("email"));
                    }
                });
                request.executeAsync();

                Log.d("tag", "onSuccess1");
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("tag", "onACtivityResult");
        // Without this forwarding, the LoginButton never gets the result of the login activity.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tries to connect to the chosen device. On success it starts LocationService with the
     * immediatestart extra and clears device; on failure nothing happens.
     */
    private void checkConnection() {
        BluetoothHelper helper = new BluetoothHelper(getActivity());
        helper.tryConnect(device, new BluetoothHelper.ConnectorListener() {
            @Override
            public void connectSuccess(BluetoothSocket mSocket) {
                Intent serviceIntent = new Intent(getActivity(), LocationService.class);
                serviceIntent.putExtra("immediatestart", true);
                getActivity().startService(serviceIntent);
                device = null;
            }

            @Override
            public void connectFailed() {

            }
        });
    }

    /**
     * Set by startLogoAnimation; stopAnimation clears the animation on the image view rather than
     * using this field.
     */
    Animation rotation;

    private void startLogoAnimation() {
        ImageView imageView = (ImageView) getActivity().findViewById(R.id.imageView8);
        rotation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_around_center_infinity);
        rotation.setRepeatCount(Animation.INFINITE);  //Repeat animation indefinitely
        imageView.startAnimation(rotation);
    }

    private void stopAnimation() {
        ImageView imageView = (ImageView) getActivity().findViewById(R.id.imageView8);
        imageView.clearAnimation();
    }

    /**
     * The dialog is kept in makeDialog so that the vehicle callback can refill its list when
     * loading finishes after it opened; before that the list is empty.
     */
    private void showMakePickerDialog() {
        // set dialog properties and callback
        makeDialog = CarPickerDialog.getInstance(getString(R.string.pick_make), getMakes(), new CarPickerDialog.CarPickerListener() {
            @Override
            public void onPick(final String pickedString) {
                make = pickedString;
                // The old model may not belong to the new make, so it is cleared and its label
                // greyed, though its text stays until a new model is picked.
                model = null;

                txtMake.setText(make);
                txtMake.setTextColor(getResources().getColor(R.color.text_color_input_active));
                txtModel.setTextColor(getResources().getColor(R.color.text_color_input_placeholder));
                // Picking a make leads straight on to the model picker.
                showModelPickerDialog();
                checkButtonState();
            }
        });

        // show the dialog
        makeDialog.show(getFragmentManager(), null);
    }

    private CarPickerDialog makeDialog;
    /**
     * Starts empty, so getMakes returns an empty list until onVehicleLoaded replaces it.
     */
    List<VehicleLoader.Vehicle> vehicles = new ArrayList<VehicleLoader.Vehicle>();

    VehicleLoader.VehicleCallback vehicleCallback = new VehicleLoader.VehicleCallback() {
        @Override
        public void onVehicleLoaded(List<VehicleLoader.Vehicle> vs) {
            vehicles = vs;
            // Refreshes an already open make picker with the newly loaded makes.
            if (makeDialog != null) makeDialog.installAdapter(getMakes());
            Log.d("tag", "loaded " + System.currentTimeMillis());
        }

        @Override
        public void onError() {
            // The list did not load, so the connection dialog offers to request it again.
            Utilities.showNoInternetConnectionDialog(getActivity(), true, new Utilities.RetryInterface() {
                @Override
                public void onRetry() {
                    checkInternetConnection();
                }
            });
        }
    };


    /**
     * Returns one make per Vehicle, in loader order, without removing duplicates.
     */
    private List<String> getMakes() {
        List<String> result = new ArrayList<String>();

        for (VehicleLoader.Vehicle v : vehicles) {
            result.add(v.getMake());
        }

        return result;
    }

    private void showModelPickerDialog() {
        // set dialog properties and callback
        CarPickerDialog dialog = CarPickerDialog.getInstance(getString(R.string.pick_model), getModels(),  new CarPickerDialog.CarPickerListener() {
            @Override
            public void onPick(final String pickedString) {
                model = pickedString;
                txtModel.setText(model);
                txtModel.setTextColor(getResources().getColor(R.color.text_color_input_active));
                if (mileage == null) {
                    showMileagePickerDialog();
                } else {
                    showBluetoothPickerDialog();
                }
                checkButtonState();
            }
        });

        // show the dialog
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Keeps the models of vehicles whose make equals the picked make and whose getYears contains
     * the picked year. A model listed under two vehicles with the same make appears twice.
     */
    private List<String> getModels() {
        List<String> result = new ArrayList<String>();

        for (VehicleLoader.Vehicle v : vehicles) {
            if (v.getMake().equals(make)) {
                List<VehicleLoader.Vehicle.Model> models = v.getModels();
                for (VehicleLoader.Vehicle.Model m : models) {
                    if (m.getYears().contains(year)) {
                        result.add(m.getModel());
                    }
                }
            }
        }

        return result;
    }

    /**
     * Make and model both depend on the year, so picking a year clears them and opens the make
     * picker.
     */
    private void showYearPickerDialog() {
        // set dialog properties and callback
        CarPickerDialog dialog = CarPickerDialog.getInstance(getString(R.string.pick_year), getYears(), new CarPickerDialog.CarPickerListener() {
            @Override
            public void onPick(final String pickedString) {
                year = pickedString;
                make = null;
                model = null;
                txtYear.setText(year);
                txtYear.setTextColor(getResources().getColor(R.color.text_color_input_active));
                txtMake.setTextColor(getResources().getColor(R.color.text_color_input_placeholder));
                txtModel.setTextColor(getResources().getColor(R.color.text_color_input_placeholder));
                showMakePickerDialog();
                checkButtonState();
            }
        });

        // show the dialog
        dialog.show(getFragmentManager(), null);
    }

    private VehicleLoader vehicleLoader;
    private void loadMakeAndModels() {
        Log.d("tag","execute " + System.currentTimeMillis());
        // When called from onCreate, year is still null, because restoreViews only runs in
        // onStart; a later retry passes whatever year is set then.
        vehicleLoader = new VehicleLoader(year, vehicleCallback);
        vehicleLoader.execute();
    }

    private List<String> getYears() {
        return Utilities.getSupportedByAPIYears();
    }

    private void showMileagePickerDialog() {
        // set dialog properties and callback
        MileagePickerDialog dialog = MileagePickerDialog.getInstance(getString(R.string.pick_mileage), new MileagePickerDialog.MileagePickerListener() {
            @Override
            public void onPick(final String pickedString) {
                mileage = pickedString;

                // Formats with Locale.US and a forced comma grouping separator, so "120000" shows
                // as "120,000" whatever the device locale.
                DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

                symbols.setGroupingSeparator(',');
                formatter.setDecimalFormatSymbols(symbols);
                txtMileage.setText(formatter.format(Long.valueOf(mileage)));

                txtMileage.setTextColor(getResources().getColor(R.color.text_color_input_active));
                // After mileage comes the Bluetooth step, which only acts outside debug mode.
                showBluetoothPickerDialog();
                checkButtonState();
            }
        });

        // show the dialog
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Does nothing in debug mode or when no callback is set; otherwise the host shows the picker
     * and is expected to report back through setBluetoothDevice.
     */
    private void showBluetoothPickerDialog() {
        if (!App.isDebugMode() && callback != null) {
            // let the host show the bluetooth picker
            callback.onBluetoothClickListener();
        }
    }

    /**
     * A non-cancelable single-choice list; the chosen index goes to pickedEngine, then the
     * transmission picker opens if there is more than one code, otherwise the terms step follows.
     */
    private void showEnginePickerDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getString(R.string.pick_engine));
        builder.cancelable(false);
        CharSequence[] items = engines.toArray(new CharSequence[engines.size()]);
        builder.items(items);
        // -1 preselects nothing; returning true accepts the selection.
        builder.itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                pickedEngine = i;
                if (transmissions.size() > 1) {
                    showTransmissionCodeDialog();
                } else {
                    showTermsDialog();
                }
                return true;
            }
        });
        builder.show();
    }

    /**
     * Same pattern as the engine picker; the chosen index goes to pickedTransmission and always
     * leads to the terms step.
     */
    private void showTransmissionCodeDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getString(R.string.pick_transmission));
        builder.cancelable(false);
        CharSequence[] items = transmissions.toArray(new CharSequence[transmissions.size()]);
        builder.items(items);
        builder.itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                pickedTransmission = i;
                showTermsDialog();
                return true;
            }
        });
        builder.show();
    }

    /**
     * Each picker opens only when there is more than one option. For example, engines ["A"] and
     * transmissions ["M","T"] skip the engine picker, keep pickedEngine at 0 and open the
     * transmission picker.
     */
    private void showEngineAndTransmissionDialog() {

        if (!isMaintenanceLoaded) return;

        if (engines.size() > 1) {
            showEnginePickerDialog();
        } else if (transmissions.size() > 1) {
            showTransmissionCodeDialog();
        } else {
            showTermsDialog();
        }
    }

    /**
     * The terms dialog appears only until the user agrees once; agreement is saved, so later runs
     * go straight to finishCarCreation.
     */
    private void showTermsDialog() {
        isTermsDialogShowed = true;
        if (!PreferenceManager.getInstance().isUserAgree()) {
            Utilities.showTermsOfUseDialog(getActivity(), new Utilities.DialogPositiveInterface() {
                @Override
                public void onPositiveClick() {
                    isTermsDialogShowed = false;
                    PreferenceManager.getInstance().putIsUserAgree(true);
                    finishCarCreation();
                }
            });
        } else {
            isTermsDialogShowed = false;
            finishCarCreation();
        }
    }

    /**
     * All the work runs inside a Runnable handed to JobExecutor, and it reads the fields as they
     * are when the job runs.
     */
    private void finishCarCreation() {
        JobExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                CarModel carModel = new CarModel(make, model, year);

                //put all this shit in Shared pref and go to dasboard activity
                PreferenceManager preferenceManager = PreferenceManager.getInstance();

                // Outside debug mode the chosen device's address is saved and a connection attempt
                // starts; in debug mode device may be null and is not touched.
                if (!App.isDebugMode()) {
                    preferenceManager.saveTargetDevice(device.getAddress());
                    checkConnection();
                }

                Facade.getInstance().saveCarModel(carModel);

                // mileage is the digit string from the picker or the arguments, parsed here as a
                // double.
                Facade.getInstance().setOdometerDistance(Double.valueOf(mileage));

                // Gives transmissions.get(pickedTransmission) an "ALL" entry at index 0 when the
                // loader returned only "ALL", which the callback removed.
                if (transmissions.size() == 0) transmissions.add("ALL");
                for (Maintenance maintenanceElem : maintenance) {
                    // Keeps entries for the picked engine whose transmission is the picked one or
                    // "ALL". With engine E1 and transmission AT, (E1, AT) and (E1, ALL) match,
                    // while (E1, MT) and (E2, ALL) do not.
                    if (maintenanceElem.getEngineCode().equals(engines.get(pickedEngine)) && (maintenanceElem.getTransmissionCode().equals(transmissions.get(pickedTransmission)) || maintenanceElem.getTransmissionCode().equals("ALL"))) {
                        // The interval is converted by Utilities according to the unit chosen in
                        // checkUserUnit.
                        Facade.getInstance().addCheckPoint(maintenanceElem.getAction(),
                                maintenanceElem.getItem(), maintenanceElem.getItemDescription(),
                                Utilities.getIntervalInMilesOrKilometers(getActivity(), maintenanceElem.getIntervalMileage()));
                    }
                }

                // Records a last service mileage of 0 together with the previous checkpoint found
                // after all checkpoints were added.
                preferenceManager.putLastServiceMileage(0, Facade.getInstance().findPreviousCheckPoint());

                Intent i = new Intent(getActivity(), MainActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the task, so Back from MainActivity
                // does not return to this screen.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);

                device = null;

                Map<String, String> params = new HashMap<String, String>();
                params.put("year",year);
                params.put("make",make);
                params.put("model",model);
                params.put("mileage",mileage);
                // The analytics event includes the Bluetooth device name, which is null in debug
                // mode if no device was chosen.
                params.put("bluetooth device",bluetooth);

                FlurryHelper.postAnalyticsEvent(FlurryHelper.CAR_CREATED,params);

                Facade.getInstance().startStatisticSender();
            }
        });
    }

    /**
     * Called by the host after the user picks a device; it needs the views from onActivityCreated
     * and the arguments from newInstance to be present.
     */
    public void setBluetoothDevice(BluetoothDevice device) {
        bluetooth = device.getName();
        this.device = device;
        // The name and the device are also stored in the arguments right away, so the next onStart
        // does not drop them.
        getArguments().putString("bluetooth", bluetooth);
        getArguments().putParcelable("device", device);
        txtBluetooth.setText(device.getName());
        txtBluetooth.setTextColor(getResources().getColor(R.color.text_color_input_active));
        checkButtonState();
    }

    /**
     * The fields are reloaded from the arguments on every start, which onStop wrote last. They are
     * never null-checked against the current fields, so the arguments are the source of truth.
     */
    private void restoreViews() {

        make = getArguments().getString("make");
        model = getArguments().getString("model");
        year = getArguments().getString("year");
        mileage = getArguments().getString("mileage");
        bluetooth = getArguments().getString("bluetooth");
        // device only reaches the arguments through setBluetoothDevice, since onStop stores the
        // name but not the device.
        device = getArguments().getParcelable("device");

        if (make != null) {
            txtMake.setText(make);
            txtMake.setTextColor(getResources().getColor(R.color.text_color_input_active));
        }
        if (model != null) {
            txtModel.setText(model);
            txtModel.setTextColor(getResources().getColor(R.color.text_color_input_active));
        }
        if (year != null) {
            txtYear.setText(year);
            txtYear.setTextColor(getResources().getColor(R.color.text_color_input_active));
        }
        if (mileage != null) {
            // Shows the raw stored digits, such as 120000, not the grouped text the mileage picker
            // shows.
            txtMileage.setText(mileage);
            txtMileage.setTextColor(getResources().getColor(R.color.text_color_input_active));
        }
        if (bluetooth != null) {
            txtBluetooth.setText(bluetooth);
            txtBluetooth.setTextColor(getResources().getColor(R.color.text_color_input_active));
        }
        checkButtonState();
    }

    /**
     * Outside debug mode all five selections are required. Debug mode leaves out bluetooth,
     * because the Bluetooth step and the device save are skipped there.
     */
    private void checkButtonState() {
        if (!App.isDebugMode()) {
            boolean res = make != null;
            res &= model != null;
            res &= year != null;
            res &= mileage != null;
            res &=  bluetooth != null;
            if (res) {
                doneButton.setAlpha(1f);
                doneButton.setEnabled(true);
            } else {
                doneButton.setAlpha(0.5f);
                doneButton.setEnabled(false);
            }
        } else {
            boolean res = make != null;
            res &= model != null;
            res &= year != null;
            res &= mileage != null;
            if (res) {
                doneButton.setAlpha(1f);
                doneButton.setEnabled(true);
            } else {
                doneButton.setAlpha(0.5f);
                doneButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        restoreViews();
    }

    /**
     * The selections are written into the arguments Bundle so that restoreViews can bring them
     * back in onStart. Null values are stored too, which clears earlier choices.
     */
    @Override
    public void onStop() {
        super.onStop();
        getArguments().putString("make", make);
        getArguments().putString("model", model);
        getArguments().putString("year", year);
        getArguments().putString("mileage", mileage);
        getArguments().putString("bluetooth", bluetooth);
    }

    /**
     * The maintenance callback is detached once the views it touches are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (maintenanceLoader != null) maintenanceLoader.setCallback(null);
    }

    /**
     * The vehicle callback touches no view of this fragment, so a list that arrives while the
     * screen is stopped is still kept; it is detached only when the fragment goes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (vehicleLoader != null) vehicleLoader.setCallback(null);
    }

    /**
     * The callback is used only by showBluetoothPickerDialog; while it is null, the Bluetooth row
     * does nothing.
     */
    public void setCallback(CarCreationFragmentCallback callback) {
        this.callback = callback;
    }

    private CarCreationFragmentCallback callback;

    /**
     * Implemented by the host; its only method is called when the Bluetooth row needs a device
     * picker.
     */
    public interface CarCreationFragmentCallback {
        void onBluetoothClickListener();
    }
}
