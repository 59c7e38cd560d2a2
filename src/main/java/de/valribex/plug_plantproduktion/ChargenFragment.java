/*
 * Shows one production batch from the local database in an editable form and writes edited values
 * back. A search loads the row through DatabaseHelper, fills the fields, stores its two ids
 * through the hosting MainActivity and reports UPDATE_ID, RESET_UI or UPDATE_DATA to the
 * OnFragmentInteractionListener host. Taps on fields open small dialogs that change quantities,
 * location or texts and set the shared isDirty flag; the dialogs for boxes, amount, per-unit value
 * and additional text open only while an id is stored. The save button persists the fields through
 * updateProd, and only when the record is dirty. The view helpers call getView, so they need
 * onCreateView to have run.
 */
package de.valribex.plug_plantproduktion;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import de.valribex.plug_plantproduktion.custom.Const;
import de.valribex.plug_plantproduktion.interfaces.OnFragmentInteractionListener;
import de.valribex.plug_plantproduktion.utils.DatabaseHelper;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ChargenFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, View.OnTouchListener
                                            {

    /**
     * Log tag, used when creating the photo file throws an IOException.
     */
    private final static String TAG = "HHCM SocketClient";
    /**
     * Host activity, set in onAttach and cleared in onDetach; sendAction drops every action while
     * this is null.
     */
    private OnFragmentInteractionListener mListener;
    private Button sendButton;
    private Button takePicture;
    /**
     * Set by createImageFile to the new image's absolute path with a leading "file:".
     */
    private String mCurrentPhotoPath;
    /**
     * Filled by updateStandort with one entry per location row, in cursor order; it backs the
     * default location spinner.
     */
    private String[] locationArray;
    /**
     * True once a value was changed through a dialog, a key in the location field or the substrate
     * button. It is cleared by resetAll and after a successful save. It gates the save in onClick
     * and the prompt shown when the batch number field is tapped.
     */
    private Boolean isDirty = false;
    private Spinner defaultStandort;
    private ImageView logo;
    private EditText zusatzstandort;
    /**
     * Value of the edit_prefix preference. It is prepended to the typed batch number for keyboard
     * searches and photo names, and it is shown as the field hint.
     */
    private String prefix = null;
    private EditText chargennr, substratnr;
    /**
     * Spinner item layout chosen from the theme in onCreateView; updateStandort passes it to the
     * ArrayAdapter, so it must be set before that call.
     */
    private Integer Layout;
    /**
     * Drop-down layout for the same spinner, chosen together with Layout.
     */
    private Integer DropDownLayout;



    public Boolean getIsDirty() { return isDirty; }

    public void setIsDirty(Boolean isDirty) {
        this.isDirty = isDirty;
    }

    /**
     * Reads the id pair kept by the hosting MainActivity; a non-null index 0 means a record is
     * loaded, and onTouch uses that as the gate for editing. The cast fails if the host is not
     * MainActivity.
     */
    private String[] getActId(){
        return ((MainActivity)getActivity()).getActId();
    }

    /**
     * Passes the array straight to MainActivity; callers in this class mutate the array from
     * getActId and hand it back.
     */
    private void setActId(String... actId){ ((MainActivity)getActivity()).setActId(actId); }

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so
     * arguments travel in the Bundle set by newInstance instead.
     */
    public ChargenFragment() {
    }

    /**
     * The THEME argument is required: onCreateView calls equals on it, so a fragment created
     * without it fails there. The value "0" selects the light styling; any other value selects the
     * dark one.
     */
    public static ChargenFragment newInstance(String theme) {
        ChargenFragment fragment = new ChargenFragment();
        Bundle args = new Bundle();
        //Bundle übergibt Parameter für Theme
        args.putString("THEME", theme);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a unique photo file name from the batch number and the current local time, e.g.
     * PPP_<batch>_<yyyyMMdd_HHmmss>.jpg, inside Pictures/PPP. The file itself is not created here;
     * the camera app writes it through the content URI made in onClick.
     */
    private File createImageFile(String chargenNr) throws IOException {
        Time t = new Time();
        t.setToNow();
        String imageFileName = "PPP_" + chargenNr + "_" + t.format("%Y%m%d_%H%M%S");
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/" + "PPP");
        // mkdir creates only the last path segment, so PPP has to exist before PPP/ARCHIVE can be
        // made below.
        if (!directory.isDirectory()){
            directory.mkdir();
        }
        File directory_archive = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/" + "PPP/ARCHIVE");
        if (!directory_archive.isDirectory()){
            directory_archive.mkdir();
        }
        File image = new File(directory, imageFileName + ".jpg");
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Needs the fragment's view, so it can only be called after onCreateView. GONE also frees the
     * button's layout space, unlike INVISIBLE.
     */
    public void enableBarcodeScanner(Boolean enabled) {
        Button scanBtn = (Button) getView().findViewById(R.id.scan);
        if (enabled)
            scanBtn.setVisibility(View.VISIBLE);
        else
            scanBtn.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ScrollView sv = (ScrollView) inflater.inflate(R.layout.fragment_chargen, container, false);
        defaultStandort = (Spinner) sv.findViewById(R.id.defaultstandort);
        chargennr = (EditText) sv.findViewById(R.id.chargennr);
        // a phone-style number keypad
        chargennr.setRawInputType(InputType.TYPE_CLASS_PHONE);
        zusatzstandort = (EditText) sv.findViewById(R.id.zusatzstandort);
        substratnr = (EditText) sv.findViewById(R.id.substratnr);
        EditText kisten = (EditText) sv.findViewById(R.id.kisten);
        // With TYPE_NULL no soft keyboard opens for these fields; their values change only through
        // the dialogs that onTouch opens.
        kisten.setRawInputType(InputType.TYPE_NULL);
        EditText menge = (EditText) sv.findViewById(R.id.menge);
        menge.setRawInputType(InputType.TYPE_NULL);
        EditText vpeh = (EditText) sv.findViewById(R.id.vpeh);
        vpeh.setRawInputType(InputType.TYPE_NULL);

        // The production text field gets no touch listener; it changes only when textAlert appends
        // to it.
        EditText prod_text = (EditText) sv.findViewById(R.id.text);
        prod_text.setRawInputType(InputType.TYPE_NULL);
        EditText zus_text = (EditText) sv.findViewById(R.id.zusatztext);
        zus_text.setRawInputType(InputType.TYPE_NULL);

        // Any key event in the location field marks the record dirty. Returning false lets the
        // field still process the key normally.
        EditText standort = (EditText) sv.findViewById(R.id.standort);
        standort.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                setIsDirty(true);
                return false;
            }
        });

        sendButton = (Button) sv.findViewById(R.id.setChangedData);
        takePicture = (Button) sv.findViewById(R.id.takePicture);
        Button scanBtn = (Button) sv.findViewById(R.id.scan);
        Button addSubstrnr = (Button) sv.findViewById(R.id.addsubstrnr);

        // All four buttons share onClick, which dispatches on the view id.
        sendButton.setOnClickListener(this);
        scanBtn.setOnClickListener(this);
        takePicture.setOnClickListener(this);
        addSubstrnr.setOnClickListener(this);

        // onTouch dispatches on the view id. The location and production text fields are not
        // registered.
        kisten.setOnTouchListener(this);
        chargennr.setOnTouchListener(this);
        zusatzstandort.setOnTouchListener(this);
        substratnr.setOnTouchListener(this);
        vpeh.setOnTouchListener(this);
        menge.setOnTouchListener(this);
        zus_text.setOnTouchListener(this);

        logo = (ImageView) sv.findViewById(R.id.logoView);
        // Reset before the theme choice so each new view gets its spinner layouts picked again.
        Layout = 0;
        DropDownLayout = 0;

        // Light theme: light spinner layouts, the white logo, and the EditableLight text color on
        // the editable fields. Any other THEME value only switches to the dark spinner layouts and
        // logo.
        if(getArguments().getString("THEME").equals("0")){
            Layout = R.layout.spinner_layout;
            DropDownLayout = R.layout.spinner_layout_dropdown;
            logo.setImageResource(R.drawable.logoweiss);
            chargennr.setTextColor(getResources().getColor(R.color.EditableLight));
            zusatzstandort.setTextColor(getResources().getColor(R.color.EditableLight));
            substratnr.setTextColor(getResources().getColor(R.color.EditableLight));
            kisten.setTextColor(getResources().getColor(R.color.EditableLight));
            menge.setTextColor(getResources().getColor(R.color.EditableLight));
            vpeh.setTextColor(getResources().getColor(R.color.EditableLight));
            zus_text.setTextColor(getResources().getColor(R.color.EditableLight));
        }
        else {
            Layout = R.layout.spinner_layout_dark;
            DropDownLayout = R.layout.spinner_layout_dark_dropdown;
            logo.setImageResource(R.drawable.logoschwarz);
        }


        // Runs after the theme choice because updateStandort reads Layout and DropDownLayout.
        updateStandort();

        // Get preferences
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Registered so that later changes to edit_prefix reach onSharedPreferenceChanged while
        // the fragment exists.
        sharedPref.registerOnSharedPreferenceChangeListener(this);
        // Both buttons default to hidden when the preference was never set.
        if (sharedPref.getBoolean("scanEnabled", false)) {
            scanBtn.setVisibility(View.VISIBLE);
        } else {
            scanBtn.setVisibility(View.GONE);
        }
        if (sharedPref.getBoolean("PhotosModule", false)) {
            takePicture.setVisibility(View.VISIBLE);
        } else {
            takePicture.setVisibility(View.GONE);
        }

        // Defaults to an empty prefix here; onSharedPreferenceChanged falls back to "0" instead.
        prefix = sharedPref.getString("edit_prefix", "");
        chargennr.setHint(prefix);

        // Setup search on enter
        chargennr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action triggers a lookup. With prefix "24" and typed
                // "0815" the search id is "240815"; strip is false, so the keyboard closes.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(prefix+chargennr.getText().toString(), false);
                    handled = true;
                }
                return handled;
            }
        });
        return sv;
    }

    /**
     * Reloads the location spinner from the database. It reads defaultStandort and Layout, so it
     * needs onCreateView to have run. Each row's first column is stored at the cursor position.
     */
    public void updateStandort(){
        DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
        Cursor locationCursor = db.getLocationCursor();
        //Move Cursor to first result
        locationCursor.moveToFirst();
        // For an empty cursor the array has length 0 and isAfterLast is already true, so the loop
        // is skipped and the spinner has no items.
        locationArray = new String[locationCursor.getCount()];
        //Loop through Cursor to get results
        while (!locationCursor.isAfterLast()) {
            locationArray[locationCursor.getPosition()] = locationCursor.getString(0);
            locationCursor.moveToNext();
        }
        locationCursor.close();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), Layout, locationArray);
        adapter.setDropDownViewResource(DropDownLayout);
        defaultStandort.setAdapter(adapter);
    }

    /**
     * Looks up a batch by its full id. The keyboard search in onCreateView passes strip as false,
     * which closes the keyboard. When strip is true, the prefix is removed before the id is shown.
     * A hit fills the form and sends UPDATE_ID; a miss sends RESET_UI and shows a toast.
     */
    public void performSearch(String id, Boolean strip) {
        DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
        // Columns are read below by fixed position: 0 and 1 are the ids, 3 to 18 the display
        // fields, 19 the stored location, 20 the boxes, 21 the per-unit value and 22 the amount.
        // ZUSTEXT and FORM_KBZ are looked up by name.
        Cursor prod = db.getCharge(id);
        if (prod.getCount() > 0) {
            // Close keyboard
            if (!strip) {
                closeKeyboard();
            }
            // Fill values
            prod.moveToFirst();
            // This local prefix is read fresh from the preferences and shadows the field of the
            // same name.
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String suffix = "";
            String prefix = sharedPref.getString("edit_prefix", "");
            // With prefix "24" and strip true, id "240815" is shown as "0815"; the id must be at
            // least as long as the prefix. With a prefix and strip false, the typed text stays as
            // it is. Without a prefix, the full id is shown.
            if(!prefix.isEmpty() && strip)
                setEditText(R.id.chargennr, id.substring(prefix.length(), id.length()));
            else if(prefix.isEmpty())
                setEditText(R.id.chargennr, id);
            setEditText(R.id.gattung, prod.getString(3));
            setEditText(R.id.variante, prod.getString(4));
            setEditText(R.id.prdhlfm, prod.getString(5));
            // stripKw keeps the two characters at positions 4 and 5, so 123456 is shown as "56".
            // The stored value must therefore have at least six digits.
            if (sharedPref.getBoolean("stripKw", false)) {
                setEditText(R.id.prkw, String.valueOf(prod.getInt(6)).substring(4, 6));
            } else {
                setEditText(R.id.prkw, String.valueOf(prod.getInt(6)));
            }
            setEditText(R.id.prtag, String.valueOf(prod.getInt(7)));
            setEditText(R.id.prdatum, prod.getString(8));
            if (sharedPref.getBoolean("stripKw", false)) {
                setEditText(R.id.lfkw, String.valueOf(prod.getInt(9)).substring(4, 6));
            } else {
                setEditText(R.id.lfkw, String.valueOf(prod.getInt(9)));
            }
            setEditText(R.id.lftag, String.valueOf(prod.getInt(10)));
            setEditText(R.id.lfdatum, prod.getString(11));
            setEditText(R.id.artnr, prod.getString(12));
            setEditText(R.id.artikelkbz, prod.getString(13));
            setEditText(R.id.sorte, prod.getString(14));
            setEditText(R.id.ordernr, prod.getString(15));
            setEditText(R.id.text, prod.getString(16));
            setEditText(R.id.zusatztext, prod.getString(prod.getColumnIndex("ZUSTEXT")));
            setEditText(R.id.identnr, prod.getString(17));
            setEditText(R.id.lieferant, prod.getString(18));
            setEditText(R.id.kisten, String.valueOf(prod.getInt(20)));
            // Read as double, so whole numbers show with a decimal part, e.g. 24 becomes "24.0".
            // vpehAlert and trayAlert parse these strings as float.
            setEditText(R.id.vpeh, String.valueOf(prod.getDouble(21)));
            setEditText(R.id.menge, String.valueOf(prod.getDouble(22)));
            setEditText(R.id.formkbz, prod.getString(prod.getColumnIndex("FORM_KBZ")));

            // If reading the spinner fails, e.g. because it has no items, ds stays empty, suffix is
            // not read and there is no default location to ask for.
            String ds = "";
            try{
                ds = defaultStandort.getSelectedItem().toString();
                suffix = zusatzstandort.getText().toString();
            } catch (Exception ignored){}

            //StandortAbfrage, wenn der augewählte Standort und der hinterlegte abweichen
            if(!sharedPref.getBoolean("ignoreDefaultLocation", false)) {
                // The question is asked only when the selected default location with the suffix
                // appended differs from the stored location. On a match the stored location is
                // shown as it is. Yes writes default plus suffix and marks the record dirty; No
                // keeps the stored location and leaves the dirty flag alone.
                if (!ds.isEmpty() && !(ds + suffix).equals(prod.getString(19))) {
                    // The dialog does not block: the batch prompt, setActId and sendAction(Const.UPDATE_ID)
                    // below run before the user answers.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getResources().getString(R.string.standort));
                    // The message shows the location currently stored for the batch.
                    builder.setMessage(String.format(getResources().getString(R.string.standort_aendern), prod.getString(19)));
                    builder.setPositiveButton(getResources().getString(R.string.ja), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Yes reads the spinner and the suffix field at the moment of the
                            // click, not the values used in the comparison above.
                            setEditText(R.id.standort, defaultStandort.getItemAtPosition(defaultStandort.getSelectedItemPosition()).toString() + zusatzstandort.getText().toString());
                            setIsDirty(true);
                            dialogInterface.dismiss();
                        }
                    });
                    // Copied into a final local because the cursor is closed at the end of this
                    // method, before the user can answer.
                    final String standort = prod.getString(19);
                    builder.setNegativeButton(getResources().getString(R.string.nein), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            setEditText(R.id.standort, standort);
                            dialogInterface.dismiss();
                        }
                    });

                    builder.create().show();
                } else {
                    // Default plus suffix equals the stored location, so nothing needs to be
                    // asked.
                    setEditText(R.id.standort, prod.getString(19));
                }
            } else
                setEditText(R.id.standort, prod.getString(19));

            //Setzte Textfeld in Liste der Zusatztexte
            if (sharedPref.getBoolean("scanBatch", false)) {
                // Opens the text dialog prefilled with the current additional text plus "#Batch
                // Nr.:". Confirming it appends to the production text and replaces the additional
                // text.
                textAlert(getEditText(R.id.zusatztext) + "#Batch Nr.:");
            }
            // The ids are stored before UPDATE_ID is sent, so the host already sees the new record
            // when it handles that action.
            String[] actId = new String[2];
            actId[0] = prod.getString(0);
            actId[1] = prod.getString(1);
            setActId(actId);
            sendAction(Const.UPDATE_ID);
        }
        // Show no-data toast
        else {
            // A miss also resets the UI; the toast shows the id that was searched, including its
            // prefix.
            sendAction(Const.RESET_UI);
            Toast.makeText(getActivity(), String.format(getResources().getString(R.string.charge_nicht_gefunden), id), Toast.LENGTH_LONG).show();
        }
        // Closed on both the hit and the miss path.
        prod.close();
    }

    /**
     * Forwards an action code to the host; without an attached host the call does nothing.
     */
    public void sendAction(Integer action) {
        if (mListener != null) {
            mListener.onFragmentInteraction(action);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails right at attach time, with the
            // activity named in the message.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that sendAction stops reaching the activity after detach.
        mListener = null;
    }

    public void closeKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus must not be null here; after the search action the batch number field
        // holds the focus.
        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /*
        UI manipulation
     */
    public void setEditText(int id, String value) {
        ((EditText) getView().findViewById(id)).setText(value);
    }
    /**
     * The id must name an EditText inside this fragment's view, and the view must exist; the same
     * holds for setEditText.
     */
    public String getEditText(int id) {
        return ((EditText) getView().findViewById(id)).getText().toString();
    }

    public void setFocus(int id) {
        EditText txt = (EditText) getView().findViewById(id);
        // In touch mode requestFocus only succeeds on views that are focusable in touch mode, so
        // this is set first.
        txt.setFocusableInTouchMode(true);
        txt.requestFocus();
    }

    public void setButtonFocus(int id) {
        Button btnRequest = (Button) getView().findViewById(id);
        // Buttons are not focusable in touch mode by default, so this is needed before
        // requestFocus.
        btnRequest.setFocusableInTouchMode(true);
        btnRequest.requestFocus();
    }

    /**
     * Clears every record field, the stored ids and the dirty flag. The spinner, the location
     * suffix and the substrate number are kept, and no action is sent to the host.
     */
    public void resetAll() {
        setEditText(R.id.chargennr, "");
        setEditText(R.id.gattung, "");
        setEditText(R.id.variante, "");
        setEditText(R.id.prdhlfm, "");
        setEditText(R.id.prkw, "");
        setEditText(R.id.prtag, "");
        setEditText(R.id.prdatum, "");
        setEditText(R.id.lfkw, "");
        setEditText(R.id.lftag, "");
        setEditText(R.id.lfdatum, "");
        setEditText(R.id.artnr, "");
        setEditText(R.id.artikelkbz, "");
        setEditText(R.id.sorte, "");
        setEditText(R.id.ordernr, "");
        setEditText(R.id.identnr, "");
        setEditText(R.id.lieferant, "");
        setEditText(R.id.standort, "");
        setEditText(R.id.kisten, "");
        setEditText(R.id.vpeh, "");
        setEditText(R.id.menge, "");
        setEditText(R.id.text, "");
        setEditText(R.id.zusatztext, "");
        setEditText(R.id.formkbz, "");
        // The array from the activity is changed in place and then passed back.
        String[] actId = getActId();
        actId[0] = null;
        actId[1] = null;
        setActId(actId);
        setIsDirty(false);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
        // Keeps the hint and the search prefix in step with the setting while the fragment is
        // shown. Other keys, including scanEnabled and PhotosModule, have no effect here.
        if ("edit_prefix".equals(key)) {
            chargennr.setHint(sharedPref.getString("edit_prefix", "0"));
            prefix = sharedPref.getString("edit_prefix", "0");

        }
        if("scanBatch".equals(key)) {
        }
    }

    /*
        Click and Touch Handling
     */
    @Override
    public void onClick(View view) {
        // Fetched once and changed in place by the save and scan cases below.
        String[] actId = getActId();
        switch (view.getId()) {
            case R.id.setChangedData:
                // Check if dirty
                if (getIsDirty()) {
                    DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
                    if (db.updateProd(actId[0], getEditText(R.id.kisten), getEditText(R.id.vpeh), getEditText(R.id.menge), getEditText(R.id.standort), getEditText(R.id.text), getEditText(R.id.zusatztext))) {
                        Toast.makeText(getActivity(), String.format(getResources().getString(R.string.charge_gespeichert), getEditText(R.id.chargennr)), Toast.LENGTH_LONG).show();
                        sendAction(Const.RESET_UI);
                        sendAction(Const.UPDATE_DATA);
                        setIsDirty(false);
                        actId[0] = null;
                        actId[1] = null;
                        setActId(actId);
                        // Focus goes back to the batch number so the next batch can be typed.
                        setFocus(R.id.chargennr);
                    }
                } else {
                    Toast.makeText(getActivity(), String.format(getResources().getString(R.string.charge_nicht_geaendert), getEditText(R.id.chargennr)), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.scan:
                // The loaded record is dropped before scanning. The scanner is started with the
                // activity, so its result arrives at the activity.
                sendAction(Const.RESET_UI);
                actId[0] = null;
                actId[1] = null;
                setActId(actId);
                IntentIntegrator scanIntegrator = new IntentIntegrator(getActivity());
                scanIntegrator.initiateScan();
                break;
            case R.id.takePicture:
                // The permission request does not wait for an answer; the camera intent below is
                // built and started in the same call.
                ActivityCompat.requestPermissions(getActivity(),
                //Kamera und Speicherberechtigung werden angefordert
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        1);
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        // The file name uses the same prefixed batch number as a keyboard search.
                        photoFile = !prefix.isEmpty() ? createImageFile(prefix+chargennr.getText().toString()) : createImageFile(chargennr.getText().toString());
                    } catch (IOException ex) {
                        Log.d(TAG, ex.getMessage());
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // The authority package name plus ".provider" must match a FileProvider
                        // declared for the app, or getUriForFile throws.
                        Uri photoURI = FileProvider.getUriForFile(getActivity().getApplicationContext(), getActivity().getApplicationContext().getPackageName() + ".provider", photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        // These flags let the camera app write the image through the content URI.
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        // Started through the activity, so the result with request code REQUEST_TAKE_PHOTO
                        // arrives at the activity, not at this fragment.
                        getActivity().startActivityForResult(takePictureIntent, Const.REQUEST_TAKE_PHOTO);
                    }
                }
                break;
            case R.id.addsubstrnr:
                // Appends a substrate tag, e.g. additional text "abc" and substrate "77" give "abc
                // #Substr.:77". Unlike textAlert, the production text is left unchanged.
                setEditText(R.id.zusatztext, getEditText(R.id.zusatztext) + " #Substr.:" + substratnr.getText().toString());
                setIsDirty(true);
                break;
        }
    }

    /**
     * Asks for a new amount and derives the box count from it: 100 with a per-unit value of 24
     * gives round(4.17) = 4 boxes, and 10 gives round(0.42) = 0, which is raised to 1. A per-unit
     * value of 0 makes the float division infinite, so round gives Integer.MAX_VALUE; 0 divided by
     * 0 gives NaN, which rounds to 0 and is then raised to 1.
     */
    public void mengeAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        //Layout soll in ein Dialog Fenster eingebunden werden
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_menge,null);
        final EditText newMenge = (EditText) layout.findViewById(R.id.newValue);
        // Phone-style keypad, as for the batch number.
        newMenge.setRawInputType(InputType.TYPE_CLASS_PHONE);

        builder.setView(layout)
                .setNegativeButton(getResources().getString(R.string.abbruch), new DialogInterface.OnClickListener() {
                    // Dialog buttons close the dialog on their own, so cancel needs no code.
                    public void onClick(DialogInterface dialog, int id) { }
                });
        final AlertDialog dialog = builder.create();

        // Listen for enter.
        newMenge.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    Integer kisten;
                    //InputCheck
                    try {
                        // An empty or non-numeric entry, in either value, throws
                        // NumberFormatException and keeps the dialog open behind the toast.
                        float menge = Float.valueOf(newMenge.getText().toString());
                        float vpeh = Float.valueOf(getEditText(R.id.vpeh));
                        kisten = Math.round(menge / vpeh);
                        if( kisten < 1)
                            kisten = 1;
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.ungueltiger_wert), Toast.LENGTH_LONG).show();
                        return false;
                    }
                    setEditText(R.id.kisten, String.valueOf(kisten));
                    // The amount is stored exactly as typed, and the box count is the derived one.
                    setEditText(R.id.menge, newMenge.getText().toString());
                    setIsDirty(true);
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        dialog.setTitle(getResources().getString(R.string.menge_aendern));
        // The message shows the current amount.
        dialog.setMessage(String.format(getResources().getString(R.string.menge_neuer_wert), this.getEditText(R.id.menge)));
        dialog.show();
    }

    /**
     * Edits the additional text in a dialog prefilled with value and with the cursor at the end.
     * Text blocks from the database can be appended through a spinner.
     */
    public void textAlert(String value) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_text, null);
        final EditText newText = (EditText) layout.findViewById(R.id.newValue);
        newText.setText(value);
        newText.setHorizontallyScrolling(false);
        newText.setMaxLines(Integer.MAX_VALUE);
        newText.setSelection(newText.length());

        final Spinner spTextbaustein = (Spinner) layout.findViewById(R.id.spTextbaustein);

        // Textbausteine aus der Datenbank laden
        List<String> spProdTextArray = DatabaseHelper.getInstance(getActivity()).getSpProdText();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spProdTextArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTextbaustein.setAdapter(adapter);
        spTextbaustein.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A spinner reports its initial selection once it is laid out, so an entry equal
                // to "Bitte wählen" is skipped instead of appended. Other entries are appended
                // with a separating space.
                if(!spTextbaustein.getItemAtPosition(position).equals("Bitte wählen")) {
                    if (!newText.getText().toString().isEmpty())
                        newText.setText(newText.getText() + " " + spTextbaustein.getSelectedItem().toString());
                    else
                        newText.setText(spTextbaustein.getSelectedItem().toString());
                    newText.setSelection(newText.getText().length());
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        builder.setView(layout)
                .setNegativeButton(getResources().getString(R.string.abbruch), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { }
                });
        final AlertDialog dialog = builder.create();

        // Listen for enter.
        newText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // DONE is checked first, so the event, which can be null for editor actions, is
                // only read for other action ids.
                if(actionId == EditorInfo.IME_ACTION_DONE || event.getKeyCode() == event.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    // Text "A" with new input "B" gives production text "A B" and additional text
                    // "B". Confirming again appends to the production text once more.
                    setEditText(R.id.text, getEditText(R.id.text) + " " + newText.getText().toString());
                    setEditText(R.id.zusatztext,  newText.getText().toString());
                    setIsDirty(true);
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        dialog.setTitle(getResources().getString(R.string.text_aendern));
        dialog.setMessage(getResources().getString(R.string.text_neuer_wert));
        dialog.show();
    }

    /**
     * Edits the location suffix. This dialog opens even when no record is loaded, because onTouch
     * does not gate it on the ids.
     */
    public void zusatzstandortAlert(String value) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_zusatzstandort, null);
        final EditText newText = (EditText) layout.findViewById(R.id.newValue);
        newText.setText(value);
        newText.setHorizontallyScrolling(false);
        newText.setMaxLines(Integer.MAX_VALUE);
        builder.setView(layout)
                .setNegativeButton(getResources().getString(R.string.abbruch), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { }
                });
        final AlertDialog dialog = builder.create();

        // Listen for enter.
        newText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE || event.getKeyCode() == event.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    setEditText(R.id.zusatzstandort, newText.getText().toString());
                    // without a default location the location stays as it is
                    if (defaultStandort.getSelectedItem() != null)
                        setEditText(R.id.standort, defaultStandort.getItemAtPosition(defaultStandort.getSelectedItemPosition()).toString() + zusatzstandort.getText().toString());
                    // Marked dirty even when the spinner has no selection and the location was
                    // left unchanged.
                    setIsDirty(true);
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        dialog.setTitle(getResources().getString(R.string.zusatzstandort_aendern));
        dialog.setMessage(getResources().getString(R.string.zusatzstandort_neuer_wert));
        dialog.show();
    }

    /**
     * Edits the substrate number shown in the form. The flag stays untouched, because that number
     * reaches the record only through the addsubstrnr button.
     */
    public void substratnrAlert(String value) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_substratnr, null);
        final EditText newText = (EditText) layout.findViewById(R.id.newValue);
        newText.setText(value);
        newText.setHorizontallyScrolling(false);
        newText.setMaxLines(Integer.MAX_VALUE);
        builder.setView(layout)
                .setNegativeButton(getResources().getString(R.string.abbruch), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { }
                });
        final AlertDialog dialog = builder.create();

        // Listen for enter.
        newText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE || event.getKeyCode() == event.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    setEditText(R.id.substratnr, newText.getText().toString());
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        dialog.setTitle(getResources().getString(R.string.substratnr_aendern));
        dialog.setMessage(getResources().getString(R.string.substratnr_neuer_wert));
        dialog.show();
    }

    /**
     * Sets a new per-unit value and recomputes the amount as boxes times value: 4 boxes and 24.5
     * give 98.0. The box field is parsed before the try, so it must hold a whole number or the
     * exception is not caught.
     */
    public void vpehAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        //Layout soll in ein Dialog Fenster eingebunden werden
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_tray,null);
        final EditText newTray = (EditText) layout.findViewById(R.id.newValue);
        newTray.setRawInputType(InputType.TYPE_CLASS_PHONE);

        builder.setView(layout)
                .setNegativeButton(getResources().getString(R.string.abbruch), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { }
                });
        final AlertDialog dialog = builder.create();

        // Listen for enter.
        newTray.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    int kisten = Integer.parseInt(getEditText(R.id.kisten));
                    float menge;
                    try {
                        menge = Float.valueOf(newTray.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.ungueltiger_wert), Toast.LENGTH_LONG).show();
                        return false;
                    }
                    // The amount is computed from the new value, which is then stored exactly as
                    // typed.
                    setEditText(R.id.menge, String.valueOf(kisten * menge));
                    setEditText(R.id.vpeh, newTray.getText().toString());
                    setIsDirty(true);
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        dialog.setTitle(getResources().getString(R.string.vpeh_aendern));
        dialog.setMessage(String.format(getResources().getString(R.string.vpeh_neuer_wert), this.getEditText(R.id.vpeh)));
        dialog.show();
    }

    /**
     * Sets a new box count and recomputes the amount from the per-unit field: 5 boxes and "24.0"
     * give 120.0. Both values are parsed inside the try, so bad input only shows the toast and
     * keeps the dialog open.
     */
    public void trayAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        //Layout soll in ein Dialog Fenster eingebunden werden
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_tray,null);
        final EditText newTray = (EditText) layout.findViewById(R.id.newValue);
        newTray.setRawInputType(InputType.TYPE_CLASS_PHONE);

        builder.setView(layout)
                .setNegativeButton(getResources().getString(R.string.abbruch), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { }
                });
        final AlertDialog dialog = builder.create();

        // Listen for enter.
        newTray.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    int kisten;
                    float vpeh;
                     try {
                        kisten = Integer.parseInt(newTray.getText().toString());
                        vpeh = Float.valueOf(getEditText(R.id.vpeh));
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.ungueltiger_wert), Toast.LENGTH_LONG).show();
                        return false;
                    }
                    setEditText(R.id.menge, String.valueOf(kisten * vpeh));
                    setEditText(R.id.kisten, newTray.getText().toString());
                    setIsDirty(true);
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        dialog.setTitle(getResources().getString(R.string.kisten_aendern));
        dialog.setMessage(String.format(getResources().getString(R.string.kisten_neuer_wert), this.getEditText(R.id.kisten)));
        dialog.show();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Record fields open their dialogs only while a record is loaded. Each check on
        // ACTION_DOWN limits a tap to one dialog.
        if(getActId()[0] != null){
            switch (view.getId()) {
                case R.id.kisten:
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        trayAlert();
                    break;
                case R.id.menge:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        // The amount dialog also needs the calcVPEH preference.
                        if(sharedPref.getBoolean("calcVPEH", false))
                            mengeAlert();
                    }
                    break;
                case R.id.zusatztext:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        textAlert(this.getEditText(R.id.zusatztext));
                    }
                    break;
                case R.id.vpeh:
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        vpehAlert();
                    break;
                case R.id.chargennr:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Tapping the batch number with unsaved changes asks whether to save them
                        // first; otherwise the UI is reset for a new search.
                        if (isDirty)
                            changedDataset();
                        else
                            sendAction(Const.RESET_UI);
                    }
                    break;
                default: break;
            }
        }
        // The suffix and substrate dialogs open whether or not a record is loaded.
        if (view.getId() == R.id.zusatzstandort) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                zusatzstandortAlert(this.getEditText(R.id.zusatzstandort));
            }
        }
        if (view.getId() == R.id.substratnr) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                substratnrAlert(this.getEditText(R.id.substratnr));
            }
        }
        // Returning false leaves the event to the view's normal touch handling.
        return false;
    }

    /**
     * Yes runs the save path in onClick by clicking the save button, so a failed updateProd leaves
     * the record loaded and dirty. No sends RESET_UI and changes no field or flag here.
     */
    public void changedDataset(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.geanderter_datensatz));
        builder.setMessage(getResources().getString(R.string.charge_geaendert));
        builder.setPositiveButton("Ja",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                sendButton.performClick();
            }
        });
        builder.setNegativeButton("Nein",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sendAction(Const.RESET_UI);
            }
        });
        builder.show();
    }

}
