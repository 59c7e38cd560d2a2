/*
 * Shows a filterable worklist from DatabaseHelper in an ExpandableListView: group rows come from
 * GetWorkListCursor, and the children of a group come from a second query keyed by the group row's
 * id. onCreateView builds three dialogs once and reuses them. The filter dialog's spinners and
 * text fields are the single source of filter values for every requery. The status and Taetigkeit
 * dialogs apply their input to every row returned by getMarkedCursor. Marking is stored in the
 * database through setMarked and read back from the MARK column. After each change the fragment
 * swaps in a fresh cursor with changeCursor, rebuilds the filter summary with setFilterString, and
 * enables or disables the two batch buttons from WorklistHasMarked. Results go to the host through
 * OnFragmentInteractionListener and MainActivity.setCharge. onCreateView must run before any
 * handler or helper that touches the widget fields.
 */
package de.valribex.plug_plantproduktion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import de.valribex.plug_plantproduktion.custom.Const;
import de.valribex.plug_plantproduktion.custom.Utils;
import de.valribex.plug_plantproduktion.interfaces.OnFragmentInteractionListener;
import de.valribex.plug_plantproduktion.utils.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click listener for the six panel buttons, and as a preference listener so that a
 * change to the list ordering preference requeries the list.
 */
public class ActivityFragment extends Fragment
		implements
			View.OnClickListener,
			SharedPreferences.OnSharedPreferenceChangeListener {
	public ConnectivityReceiver ConRec;
	/**
	 * Set in onAttach and cleared in onDetach, so sendAction and onButtonPressed do nothing while
	 * the fragment is detached.
	 */
	private OnFragmentInteractionListener mListener;
	/**
	 * Created once in onCreateView and shown again on each button press, so its widgets keep their
	 * state between openings unless a handler resets them.
	 */
	private AlertDialog filterDialog;
	private AlertDialog taetigkeitDialog;
	private AlertDialog statusDialog;

	/**
	 * Uses single choice mode so that the child click handler can highlight the chosen child row.
	 */
	private ExpandableListView lv;
	private Button btnMarkAll;
	private Button btnStatusumsetzen;
	private Button btnTaetigkeitzuweisen;
	private Button btnTabelle;
	private EditText edStartzeit;
	private EditText edEndzeit;
	private EditText edStartzeitTaetigkeit;
	private EditText edEndzeitTaetigkeit;

	/**
	 * Used only to build filterDialog, whose positive button applies the filter and whose negative
	 * button resets it.
	 */
	private AlertDialog.Builder builder;
	private AlertDialog.Builder builderStatusumsetzen;
	private AlertDialog.Builder builderTaetigkeit;
	/**
	 * Root of the Taetigkeit dialog, inflated without a parent; setTaetigkeitContent and
	 * onCreateView look up their widgets in it.
	 */
	private View taetigkeitView;

	/**
	 * Receives focus each time the filter dialog is shown.
	 */
	private LinearLayout focusLayout;

	private Spinner spTaetigkeiten;
	private Spinner spArtikel;
	private Spinner spPrkw;
	private Spinner spPrkwTo;
	private Spinner spLfkw;
	private Spinner spLfkwTo;
	private Spinner spTaetDatum;
	private Spinner spTaetWoche;
	private Spinner spFirma;
	private Spinner spStatus;
	private Spinner spStatusStatus;
	private Spinner spStatusTaetigkeit;
	private Spinner spMagrp;
	private Spinner spStandortStatus;
	private Spinner spProdtext;
	private Spinner spProdtextTaetigkeit;
	private Spinner spTaetigkeit;
	private Spinner spWorkshift;
	private Spinner spWorkshiftTaetigkeit;
	private Spinner spStandortTaetigkeit;
	private Spinner spMaschgrp;
	private Spinner spAbteilung;

	/**
	 * Group cursor comes from GetWorkListCursor and is replaced through changeCursor after every
	 * filter change or database write, which also closes the previous group cursor.
	 */
	private SimpleCursorTreeAdapter mAdapter;

	/**
	 * Shows the "active filter" summary built by setFilterString.
	 */
	private TextView tvFilter;
	/**
	 * Filter text fields, declared as TextView but found as EditText in the filter layout; an
	 * empty text means no filter for that field.
	 */
	private TextView edCharge1;
	private TextView edStandort;
	private TextView edGatgrp;
	private TextView edVariante;
	private TextView edPrdhlfm;
	private TextView edWarengrp;
	private TextView edSortiment;

	/**
	 * Roots of the filter and status dialogs, inflated in onCreateView before any content method
	 * runs.
	 */
	private View builderView;
	private View statusView;

	@Override
	public void onPause() {
		super.onPause();
	}

	// setter for Charge
	private void setCharge(String charge) {
		((MainActivity) getActivity()).setCharge(charge);
	}

	/**
	 * Reads an EditText from this fragment's own root view; it throws if the view is not created
	 * yet or if the id does not name an EditText.
	 */
	public String getEditText(int id) {
		return ((EditText) getView().findViewById(id)).getText().toString();
	}

	/**
	 * onCreateView reads "THEME" from the arguments without a null check, so the fragment has to
	 * be created here. A value of "0" picks the light layout and any other value picks the dark
	 * one.
	 */
	public static ActivityFragment newInstance(String theme) {
		ActivityFragment fragment = new ActivityFragment();
		Bundle args = new Bundle();
		args.putString("THEME", theme);
		fragment.setArguments(args);
		return fragment;
	}

	public void setEditText(int id, String txt) {
		((EditText) getView().findViewById(id)).setText(txt);
	}

	/**
	 * Rebuilds the spinner adapters in the status dialog from fresh database lists. The spinners
	 * then show the current data and start again at their first entry; the status save handler
	 * calls this method for that reason.
	 */
	public void setStatusContent() {
		spStandortStatus = (Spinner) statusView.findViewById(R.id.spStandort);
		List<String> spStandorte = DatabaseHelper.getInstance(getActivity())
				.getSpStandorteWorklist(true);
		ArrayAdapter dataAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_item, spStandorte);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spStandortStatus.setAdapter(dataAdapter);

		spProdtext = (Spinner) statusView.findViewById(R.id.spBemerkung);
		List<String> spProdText = DatabaseHelper.getInstance(getActivity())
				.getSpProdText();
		ArrayAdapter dataAdapterProtext = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_item, spProdText);
		dataAdapterProtext
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spProdtext.setAdapter(dataAdapterProtext);

		spWorkshift = (Spinner) statusView.findViewById(R.id.spWorkshift);
		List<String> workshiftList = DatabaseHelper.getInstance(getActivity())
				.getWorkshift();
		ArrayAdapter dataAdapterWorkshift = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_item, workshiftList);
		dataAdapterWorkshift
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spWorkshift.setAdapter(dataAdapterWorkshift);

		spMaschgrp = (Spinner) statusView.findViewById(R.id.spMaschgrp);
		List<String> spMaschgrpen = DatabaseHelper.getInstance(getActivity())
				.getSpMaschgrpWorklist();
		ArrayAdapter dataAdapterMaschgrp = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_item, spMaschgrpen);
		dataAdapterMaschgrp
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spMaschgrp.setAdapter(dataAdapterMaschgrp);

		// Only looked up here; this method gives the status spinner no adapter, so its entries
		// come from the dialog layout.
		spStatusStatus = (Spinner) statusView.findViewById(R.id.spStatus);
	}

	/**
	 * Refills the Taetigkeit dialog's spinners from the database, then tries to reselect the given
	 * values so that repeated assignments keep the last choice. A null or empty value leaves that
	 * spinner at its first entry.
	 */
	public void setTaetigkeitContent(String preSelectedTaetigkeit,
			String preSelectedProdText, String preSelectedWorkshift) {
		spStandortTaetigkeit = (Spinner) taetigkeitView
				.findViewById(R.id.spStandort);
		List<String> spStandorte = DatabaseHelper.getInstance(getActivity())
				.getSpStandorteWorklist(true);
		ArrayAdapter dataAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_item, spStandorte);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spStandortTaetigkeit.setAdapter(dataAdapter);

		spProdtextTaetigkeit = (Spinner) taetigkeitView
				.findViewById(R.id.spBemerkung);
		List<String> spProdText = DatabaseHelper.getInstance(getActivity())
				.getSpProdText();
		ArrayAdapter dataAdapterProtext = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_item, spProdText);
		dataAdapterProtext
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spProdtextTaetigkeit.setAdapter(dataAdapterProtext);

		// The position is found by an exact string match in the freshly loaded list, so the
		// preselection only works if the stored text still matches a list entry.
		if (preSelectedProdText != null && !preSelectedProdText.isEmpty()) {
			int pos = spProdText.indexOf(preSelectedProdText);
			spProdtextTaetigkeit.setSelection(pos);
		}

		spWorkshiftTaetigkeit = (Spinner) taetigkeitView
				.findViewById(R.id.spWorkshift);
		List<String> workshiftList = DatabaseHelper.getInstance(
				getActivity()).getWorkshift();
		ArrayAdapter dataAdapterWorkshiftTaetigkeit = new ArrayAdapter(
				getActivity(), android.R.layout.simple_spinner_item,
				workshiftList);
		dataAdapterWorkshiftTaetigkeit
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spWorkshiftTaetigkeit.setAdapter(dataAdapterWorkshiftTaetigkeit);

		if (preSelectedWorkshift != null && !preSelectedWorkshift.isEmpty()) {
			int pos = workshiftList.indexOf(preSelectedWorkshift);
			spWorkshiftTaetigkeit.setSelection(pos);
		}

		// Only looked up here; its entries are not set by this method.
		spStatusTaetigkeit = (Spinner) taetigkeitView.findViewById(R.id.spStatus);

		spTaetigkeit = (Spinner) taetigkeitView
				.findViewById(R.id.spTaetigkeit);
		List<String> taetigkeitList = DatabaseHelper.getInstance(getActivity())
				.getTaetigkeiten();
		ArrayAdapter dataAdapterTaetigkeit = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_item, taetigkeitList);
		dataAdapterTaetigkeit
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTaetigkeit.setAdapter(dataAdapterTaetigkeit);

		if (preSelectedTaetigkeit != null && !preSelectedTaetigkeit.isEmpty()) {
			int pos = taetigkeitList.indexOf(preSelectedTaetigkeit);
			spTaetigkeit.setSelection(pos);
		}

	}

	/**
	 * Fills every filter spinner in the filter dialog. GetWorkListCursor and setFilterString read
	 * all of these spinners, so this method must run before either of them.
	 */
	public void setFilterContent() {

		spTaetDatum = (Spinner) builderView.findViewById(R.id.spTaetdatum);
		List<String> taetDat = DatabaseHelper.getInstance(getActivity())
				.getTaetdatumWorklist();
		ArrayAdapter dataAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_item, taetDat);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTaetDatum.setAdapter(dataAdapter);

		spTaetWoche = (Spinner) builderView.findViewById(R.id.spTaetWoche);
		// Unlike the other filter spinners, the week choices come from a string array resource
		// rather than the database.
		dataAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.taetwochen));
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spTaetWoche.setAdapter(dataAdapter);

		spLfkw = (Spinner) builderView.findViewById(R.id.spLfkw);
		List<String> lfKW = DatabaseHelper.getInstance(getActivity())
				.getLfkwWorklist();
		dataAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_item, lfKW);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spLfkw.setAdapter(dataAdapter);

		// The "to" spinner shares the adapter of its "from" spinner, so both offer the same week
		// list.
		spLfkwTo = (Spinner) builderView.findViewById(R.id.spLfkwTo);
		spLfkwTo.setAdapter(dataAdapter);

		spPrkw = (Spinner) builderView.findViewById(R.id.spPrkw);
		List<String> prKW = DatabaseHelper.getInstance(getActivity())
				.getPrkwWorklist();
		dataAdapter = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_item, prKW);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spPrkw.setAdapter(dataAdapter);

		// Shares the Prkw adapter, in the same way as the Lfkw pair above.
		spPrkwTo = (Spinner) builderView.findViewById(R.id.spPrkwTo);
		spPrkwTo.setAdapter(dataAdapter);

		// spArtikel
		spArtikel = (Spinner) builderView.findViewById(R.id.spArtikel);
		List<String> spArtnr = DatabaseHelper.getInstance(getActivity())
				.getArtnrWorklist();
		ArrayAdapter dataAdapterArtnr = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_item, spArtnr);
		dataAdapterArtnr
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spArtikel.setAdapter(dataAdapterArtnr);

		// spStatus
		spStatus = (Spinner) builderView.findViewById(R.id.spStatus);

		spTaetigkeiten = (Spinner) builderView
				.findViewById(R.id.spTaetigkeit);
		// Uses getSpTaetigkeiten, while the Taetigkeit dialog fills its own spinner from
		// getTaetigkeiten.
		List<String> taetigkeitenList = DatabaseHelper.getInstance(getActivity())
				.getSpTaetigkeiten();
		ArrayAdapter dataAdapterTaetigkeiten = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_item, taetigkeitenList);
		dataAdapterTaetigkeiten
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spTaetigkeiten.setAdapter(dataAdapterTaetigkeiten);

		spMagrp = (Spinner) builderView.findViewById(R.id.spMagrp);
		List<String> spMagrpList = DatabaseHelper.getInstance(getActivity())
				.getSpMaschinengruppenArbeitsliste();
		ArrayAdapter dataAdapterMagrp = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_item, spMagrpList);
		dataAdapterMagrp
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spMagrp.setAdapter(dataAdapterMagrp);

		spFirma = (Spinner) builderView.findViewById(R.id.spFirma);
		List<String> spFirmaList = DatabaseHelper.getInstance(getActivity())
				.getSpFirma();
		ArrayAdapter dataAdapterFirma = new ArrayAdapter(getActivity(),
				android.R.layout.simple_spinner_item, spFirmaList);
		dataAdapterFirma
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spFirma.setAdapter(dataAdapterFirma);
	}

	/**
	 * Collects the current value of every filter widget and passes them to getWorklistCursor. The
	 * arguments are positional and TaetigkeitWoche goes last, even though it is read third, so the
	 * order must match that method's parameter list. Each spinner needs at least one entry,
	 * because getSelectedItem on an empty spinner returns null and toString would then throw.
	 */
	private Cursor GetWorkListCursor() {
		//@formatter:off
		String Artikel = spArtikel.getSelectedItem().toString();
		String TaetigkeitDatum = spTaetDatum.getSelectedItem().toString();
		String TaetigkeitWoche = spTaetWoche.getSelectedItem().toString();
		String PrKw = spPrkw.getSelectedItem().toString();
		String LfKw = spLfkw.getSelectedItem().toString();
		String Standort = edStandort.getText().toString();
		String Status = spStatus.getSelectedItem().toString();
		String Gatgrp = edGatgrp.getText().toString();
		String Variante = edVariante.getText().toString();
		String Prdhlfm = edPrdhlfm.getText().toString();
		String Charge = edCharge1.getText().toString();
		String Taetigkeiten = spTaetigkeiten.getSelectedItem().toString();
		String Warengrp = edWarengrp.getText().toString();
		String Magrp = spMagrp.getSelectedItem().toString();
		String Sortiment = edSortiment.getText().toString();
		String Firma = spFirma.getSelectedItem().toString();
		String LfKwTo = spLfkwTo.getSelectedItem().toString();
		String PrKwTo = spPrkwTo.getSelectedItem().toString();
		//@formatter:on
		return DatabaseHelper.getInstance(getActivity()).getWorklistCursor(
				Artikel, TaetigkeitDatum, PrKw, LfKw, Standort, Status, Gatgrp,
				Variante, Prdhlfm, Charge, Taetigkeiten, Warengrp, Magrp,
				Sortiment, Firma, LfKwTo, PrKwTo, TaetigkeitWoche);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		RelativeLayout mPanel;
		// Picks the light or dark layout from the argument set by newInstance.
		String theme = getArguments().getString("THEME");
		if (theme.equals("0")) {
			mPanel = (RelativeLayout) inflater.inflate(
					R.layout.fragment_worklist, container, false);
		} else {
			mPanel = (RelativeLayout) inflater.inflate(
					R.layout.fragment_worklist_dark, container, false);
		}

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// Registered here and removed in onDetach; the callback requeries the list when an
		// ordering preference changes.
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);

		// The list uses the platform list id, so both layouts must define an ExpandableListView
		// under that id.
		lv = (ExpandableListView) mPanel.findViewById(android.R.id.list);
		lv.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);

		builder = new AlertDialog.Builder(getActivity());
		builderStatusumsetzen = new AlertDialog.Builder(getActivity());
		builderTaetigkeit = new AlertDialog.Builder(getActivity());

		// The dialog roots are inflated with no parent because an AlertDialog hosts them later
		// through setView.
		builderView = inflater.inflate(R.layout.filter_dialog_arbeitsliste,
				null);

		focusLayout = (LinearLayout) builderView.findViewById(R.id.focusLayout);

		statusView = inflater.inflate(R.layout.status_dialog_arbeitsliste, null);

		taetigkeitView = inflater.inflate(R.layout.taetigkeit_diaog_arbeitsliste, null);

		// The spinner content methods run before the filter text fields are assigned. None of them
		// reads those fields, but setFilterString and GetWorkListCursor do, so both calls must
		// come after the assignments below.
		setFilterContent();
		setStatusContent();
		setTaetigkeitContent(null, null, null);

		// The charge prefix preference is shown as a hint in the charge filter field, and the
		// group long click strips it from a copied charge number.
		String prefix = sharedPrefs.getString("edit_prefix", "");
		edCharge1 = ((EditText) builderView.findViewById(R.id.edCharge1));
		edStandort = ((EditText) builderView.findViewById(R.id.edStandort));
		edGatgrp = ((EditText) builderView.findViewById(R.id.edGatgrp));
		edVariante = ((EditText) builderView.findViewById(R.id.edVariante));
		edPrdhlfm = ((EditText) builderView.findViewById(R.id.edPrdhlfm));
		edWarengrp = ((EditText) builderView.findViewById(R.id.edWarengrp));
		edSortiment = ((EditText) builderView.findViewById(R.id.edSortiment));
		edCharge1.setHint(prefix);

		builder.setView(builderView)
				.setPositiveButton(R.string.filtern,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The summary is rebuilt and the list requeried before the dialog
								// closes. Both the cancel and dismiss calls close the same dialog.
								setFilterString();
								Cursor c = GetWorkListCursor();
								mAdapter.changeCursor(c);
								dialog.cancel();
								filterDialog.dismiss();
							}
						})
				.setNegativeButton(R.string.filter_zuruecksetzen,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								//@formatter:off
                                spTaetDatum.setSelection(0);
                                // Puts every filter widget back to its first entry or to an empty
                                // text. This is the same set of widgets that the resetFilter case
                                // in onClick clears.
                                spTaetWoche.setSelection(0);
                                spArtikel.setSelection(0);
                                spLfkw.setSelection(0);
                                spLfkwTo.setSelection(0);
                                spPrkwTo.setSelection(0);
                                spPrkw.setSelection(0);
                                edStandort.setText("");
                                spStatus.setSelection(0);
                                spTaetigkeiten.setSelection(0);
                                edGatgrp.setText("");
                                edVariante.setText("");
                                edPrdhlfm.setText("");
                                edWarengrp.setText("");
                                spMagrp.setSelection(0);
                                edSortiment.setText("");
                                edCharge1.setText("");
                                spFirma.setSelection(0);
                                setFilterString();
								//@formatter:on
								Cursor c = GetWorkListCursor();
								mAdapter.changeCursor(c);
								dialog.cancel();
								filterDialog.dismiss();
							}
						});

		// The status and Taetigkeit dialogs get empty button listeners here so that both buttons
		// exist. onClick replaces the positive button's View listener after show, which keeps the
		// dialog open when validation fails.
		builderStatusumsetzen.setView(statusView);
		builderStatusumsetzen.setPositiveButton(R.string.speichern,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builderStatusumsetzen.setNegativeButton(R.string.abbruch,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		builderTaetigkeit.setView(taetigkeitView);
		builderTaetigkeit.setPositiveButton(R.string.speichern,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builderTaetigkeit.setNegativeButton(R.string.abbruch,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		edStartzeit = (EditText) statusView.findViewById(R.id.edStartzeit);
		edEndzeit = (EditText) statusView.findViewById(R.id.edEndzeit);
		edStartzeitTaetigkeit = (EditText) taetigkeitView.findViewById(R.id.edStartzeit);
		edEndzeitTaetigkeit = (EditText) taetigkeitView.findViewById(R.id.edEndzeit);
		spStatusStatus = (Spinner) statusView.findViewById(R.id.spStatus);
		spStatusTaetigkeit = (Spinner) taetigkeitView.findViewById(R.id.spStatus);

		// Fills the time fields from the chosen status. "Active" and "Planned" set the start to
		// now and clear the end; "Done" sets only the end and keeps the start; any other value
		// clears both. Example: picking "Done" at 14:05 writes the current timestamp into
		// edEndzeit.
		spStatusStatus
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (parent.getSelectedItem().toString()
								.equals("Active")) {
							edStartzeit.setText(getDateTime());
							edEndzeit.setText("");
						} else if (parent.getSelectedItem().toString()
								.equals("Done")) {
							edEndzeit.setText(getDateTime());
						} else if (parent.getSelectedItem().toString()
								.equals("Planned")) {
							edStartzeit.setText(getDateTime());
							edEndzeit.setText("");
						} else {
							edStartzeit.setText("");
							edEndzeit.setText("");
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Follows the same status-to-time rules as the status dialog, applied to the Taetigkeit
		// dialog's time fields.
		spStatusTaetigkeit
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (parent.getSelectedItem().toString()
								.equals("Active")) {
							edStartzeitTaetigkeit.setText(getDateTime());
							edEndzeitTaetigkeit.setText("");
						} else if (parent.getSelectedItem().toString()
								.equals("Done")) {
							edEndzeitTaetigkeit.setText(getDateTime());
						} else if (parent.getSelectedItem().toString()
								.equals("Planned")) {
							edStartzeitTaetigkeit.setText(getDateTime());
							edEndzeitTaetigkeit.setText("");
						} else {
							edStartzeitTaetigkeit.setText("");
							edEndzeitTaetigkeit.setText("");
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// The dialogs are created once here and reused, so their content methods have to refill
		// the spinners whenever the data changes.
		filterDialog = builder.create();
		filterDialog.setTitle("Filter");

		statusDialog = builderStatusumsetzen.create();
		statusDialog.setTitle(R.string.statusumsetzen);

		taetigkeitDialog = builderTaetigkeit.create();
		taetigkeitDialog.setTitle(R.string.taetigkeitzuweisen);

		Button btnSetFilter = (Button) mPanel.findViewById(R.id.setFilter);
		Button btnResetFilter = (Button) mPanel.findViewById(R.id.resetFilter);
		btnMarkAll = (Button) mPanel.findViewById(R.id.markAll);
		btnTaetigkeitzuweisen = (Button) mPanel
				.findViewById(R.id.taetigkeitzuweisen);
		btnStatusumsetzen = (Button) mPanel.findViewById(R.id.statusumsetzen);
		btnTabelle = (Button) mPanel.findViewById(R.id.taetigkeitentabelle);

		// Sets the initial enabled state of the two batch buttons from the marks already stored in
		// the database.
		if (DatabaseHelper.getInstance(getActivity()).WorklistHasMarked()) {
			btnTaetigkeitzuweisen.setEnabled(true);
			btnStatusumsetzen.setEnabled(true);
		} else {
			btnTaetigkeitzuweisen.setEnabled(false);
			btnStatusumsetzen.setEnabled(false);
		}

		tvFilter = (TextView) mPanel.findViewById(R.id.tvFilter);
		setFilterString();

		btnSetFilter.setOnClickListener(this);
		btnResetFilter.setOnClickListener(this);
		btnMarkAll.setOnClickListener(this);
		btnStatusumsetzen.setOnClickListener(this);
		btnTaetigkeitzuweisen.setOnClickListener(this);
		btnTabelle.setOnClickListener(this);

		String[] fromFields;
		int[] toViews;
		// The group cursor uses whatever filter state the widgets hold at creation, which is their
		// first entries and empty texts.
		Cursor c = GetWorkListCursor();

		String[] parentFromFields;
		int[] parenttoViews;
		int child_resource;

		TextView lfkwArtnr = (TextView) mPanel.findViewById(R.id.lfkw_artnr);
		Boolean showLF_Artnr = sharedPrefs.getBoolean("showLF_Artnr", false);
		// The showLF_Artnr preference decides whether the article number column shows ARTNR or
		// LFKW. The header label switches with it, and the ViewBinder formats the LFKW case.
		if (!showLF_Artnr) {
			fromFields = new String[]{"TAETIGKEIT_DAT", "TAETIG_CODE", "MARK",
					"CHARGENNR", "ARTNR", "ARTKBZ", "FORM", "MENGE",
					"TRAYMENGE", "STANDORT"};
			toViews = new int[]{R.id.taetigkeitdatum, R.id.taetigkeit,
					R.id.mark, R.id.chargennr, R.id.artnr, R.id.artikelkbz,
					R.id.form, R.id.menge, R.id.trays, R.id.standort};
			lfkwArtnr.setText(getActivity().getString(R.string.artnr));

		} else {
			fromFields = new String[]{"TAETIGKEIT_DAT", "TAETIG_CODE", "MARK",
					"CHARGENNR", "LFKW", "ARTKBZ", "FORM", "MENGE",
					"TRAYMENGE", "STANDORT"};
			toViews = new int[]{R.id.taetigkeitdatum, R.id.taetigkeit,
					R.id.mark, R.id.chargennr, R.id.artnr, R.id.artikelkbz,
					R.id.form, R.id.menge, R.id.trays, R.id.standort};
			lfkwArtnr.setText(getActivity().getString(R.string.lfkw));

		}

		// The showFertigung preference picks the child layout and adds the FERTKW column. The
		// group long click reads the same preference to decide which action to take.
		Boolean showFert = sharedPrefs.getBoolean("showFertigung", false);
		if (showFert) {
			parentFromFields = new String[]{"STATUS", "PP_BEGINN", "PP_ENDE",
					"STANDORT", "PRKW", "LFKW", "FERTKW", "ORDERNR",
					"PRDHLFNR"};
			parenttoViews = new int[]{R.id.cstatus, R.id.cstartzeit,
					R.id.cendzeit, R.id.cstandort, R.id.cprkw, R.id.clfkw,
					R.id.cfertkw, R.id.cordernr, R.id.cprdhlfnr};
			child_resource = R.layout.worklist_child_fert;
		} else {
			parentFromFields = new String[]{"STATUS", "PP_BEGINN", "PP_ENDE",
					"STANDORT", "PRKW", "LFKW", "ORDERNR", "PRDHLFNR"};
			parenttoViews = new int[]{R.id.cstatus, R.id.cstartzeit,
					R.id.cendzeit, R.id.cstandort, R.id.cprkw, R.id.clfkw,
					R.id.cordernr, R.id.cprdhlfnr};
			child_resource = R.layout.worklist_child;

		}

		// The constructor takes the group layout and mappings first and then the child layout and
		// mappings, so the "parent" arrays here are bound to child rows.
		mAdapter = new SimpleCursorTreeAdapter(getActivity(), // Context
				c,
				R.layout.worklist_group, // View defining a row
				fromFields, // Database columns
				toViews, // The row views where you want to display the data
				child_resource, parentFromFields, parenttoViews) {
			// overriding base method
			@Override
			protected Cursor getChildrenCursor(Cursor groupCursor) {
				// This method is called when we click on a row, this will then
				// query db to get matching data and display
				int _id = groupCursor.getInt(0);

				// Each group's children come from a separate query keyed by column 0 of the group
				// row, which is the row id.
				Cursor c = DatabaseHelper.getInstance(getActivity())
						.getWorklistCursorBy_Id(_id);
				return c;
			}

			///overriding base method
			@Override
			protected void bindGroupView(View view, Context context,
					Cursor groupCursor, boolean isExpanded) {
				// Tints the group row by STATUS after the default binding: null, empty and "Open"
				// give white, "Active" green, "Planned" yellow and "Done" orange. Any other value
				// leaves the background as it was.
				super.bindGroupView(view, context, groupCursor, isExpanded);

				String status = groupCursor.getString(groupCursor
						.getColumnIndex("STATUS"));

				if ((status == null) || (status.isEmpty())) {
					view.setBackgroundColor(getResources().getColor(
							android.R.color.white));
				} else {
					if (status.equals("Active")) {
						view.setBackgroundColor(getResources().getColor(
								R.color.green));
					} else if (status.equals("Planned")) {
						view.setBackgroundColor(getResources().getColor(
								R.color.yellow));
					} else if (status.equals("Done")) {
						view.setBackgroundColor(getResources().getColor(
								R.color.orange));
					} else if (status.equals("Open")) {
						view.setBackgroundColor(getResources().getColor(
								android.R.color.white));
					}
				}
			}
		};

		// Runs for every mapped view of groups and children. Returning true means the view was
		// bound here; returning false lets the adapter set the column text as usual.
		mAdapter.setViewBinder(new SimpleCursorTreeAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor,
					int columnIndex) {

				// The tag holds the row id from column 0, and the box is checked only when MARK
				// equals "J". A click stores the new mark, updates the batch buttons and requeries
				// so that every row shows the stored state.
				if (view.getId() == R.id.mark) {
					CheckBox checkBox = (CheckBox) view;
					// the row id is kept in the tag
					checkBox.setText("");
					checkBox.setTag(cursor.getInt(0));
					if (cursor.getString(cursor.getColumnIndex("MARK"))
							.equals("J")) {
						checkBox.setChecked(true);
					} else {
						checkBox.setChecked(false);
					}

					checkBox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							DatabaseHelper.getInstance(getActivity())
									.setMarked(
											((CheckBox) view).getTag()
													.toString(),
											((CheckBox) view).isChecked());
							if (DatabaseHelper.getInstance(getActivity())
									.WorklistHasMarked()) {
								btnTaetigkeitzuweisen.setEnabled(true);
								btnStatusumsetzen.setEnabled(true);
							} else {
								btnTaetigkeitzuweisen.setEnabled(false);
								btnStatusumsetzen.setEnabled(false);
							}
							Cursor c = GetWorkListCursor();
							mAdapter.changeCursor(c);
						}
					});

					return true;
				} else if (view.getId() == R.id.cprkw) {
					// Builds the displayed week from the PRKW week and the PRDATUM date, which is
					// parsed as "dd.MM.yyyy".
					String result = Utils.getKWString(cursor.getString(
							cursor.getColumnIndex("PRKW")).toString(), cursor
							.getString(cursor.getColumnIndex("PRDATUM"))
							.toString(), "dd.MM.yyyy");
					((TextView) view).setText(result);
					return true;

				} else if (view.getId() == R.id.clfkw) {
					String result = Utils.getKWString(cursor.getString(
							cursor.getColumnIndex("LFKW")).toString(), cursor
							.getString(cursor.getColumnIndex("LFDATUM"))
							.toString(), "dd.MM.yyyy");
					((TextView) view).setText(result);
					return true;
				} else if ((view.getId() == R.id.artnr)
						&& (showLF_Artnr == true)) {
					String result = Utils.getKWString(cursor.getString(
							cursor.getColumnIndex("LFKW")).toString(), cursor
							.getString(cursor.getColumnIndex("LFDATUM"))
							.toString(), "dd.MM.yyyy");
					((TextView) view).setText(result);
					return true;
				} else if (view.getId() == R.id.cfertkw) {
					String result = null;
					String _lfKW = cursor.getString(
							cursor.getColumnIndex("LFKW")).toString();
					String _lfDat = cursor.getString(
							cursor.getColumnIndex("LFDATUM")).toString();
					String _fertKW = cursor.getString(cursor
							.getColumnIndex("FERTKW"));
					if (_fertKW != null) {
						result = Utils.getKWString(_lfKW, _fertKW, "yyyy-MM-dd");
					} else {
						result = Utils.getKWString(_lfKW, _lfDat, "dd.MM.yyyy");
					}
					((TextView) view).setText(result);
					return true;

				} else {
					// Any other view falls back to the adapter's default text binding.
					return false;
				}
			}

		});

		lv.setAdapter(mAdapter);
		lv.setVisibility(View.VISIBLE);

		// Passes the child's CHARGENNR to the activity, then sends RESET_UI before
		// UPDATE_DATA_FROM_PRODLIST, and marks the clicked child as checked in single choice mode.
		// It returns false, so the list's own click handling still runs.
		lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			//@formatter:off
			@Override
			public boolean onChildClick(ExpandableListView parent,
					View v, int groupPosition, int childPosition,
					long id) {
				Cursor c = mAdapter.getChild(groupPosition, childPosition);
				String chargenNr = c.getString(c.getColumnIndex("CHARGENNR"));
	        	
	        	setCharge(chargenNr);
	        	
	        		sendAction(Const.RESET_UI);
	        		sendAction(Const.UPDATE_DATA_FROM_PRODLIST);							
	        		
	        	parent.setItemChecked(
	        			parent.getFlatListPosition(
	        			ExpandableListView.getPackedPositionForChild(groupPosition, childPosition)),
	        			true);
		//@formatter:on
					
				return false;
			}
		

			});
			
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v,
					int position, long id) {
				Integer.valueOf(1);
			}
		});

		// Long clicks arrive as flat list positions and are converted to packed group and child
		// positions first. Long clicks on children are not handled, so they return false.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			//@formatter:off
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent,
					View view, final int position, long id) {
				
				long expandableListPos = lv.getExpandableListPosition(position);
		        // find out whether the user has clicked on a group or a child
		        int type = ExpandableListView.getPackedPositionType(expandableListPos);
		        
		        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
		        	return false;
		        }	
		        
		        String chargenNr = "";
		        int groupPos = ExpandableListView.getPackedPositionGroup(expandableListPos);
		        
		        int _id = 0;
		        String _lfDatum = "";
				String _fertKW = "";
				String _ppText = "";
				String _form = "";
				String _chargenNr = "";
				String _artkbz = "";
		        
				Cursor c = (Cursor) mAdapter.getGroup(groupPos);
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				Boolean showFert = sharedPrefs.getBoolean("showFertigung", false);
			    // With showFertigung set, the dialog data comes from the group's first child row,
			    // so the group needs at least one child. Without it, the group's charge number is
			    // copied into the charge filter and the list is requeried.
			    if (showFert) {
			    	c = mAdapter.getChild(groupPos, 0);
			    	_id = c.getInt(0);
			    	_lfDatum = c.getString(c.getColumnIndex("LFDATUM"));
			    	_fertKW = c.getString(c.getColumnIndex("FERTKW"));
			    	_ppText = c.getString(c.getColumnIndex("PP_TEXT"));
			    	_form = c.getString(c.getColumnIndex("FORM"));
			    	_chargenNr = c.getString(c.getColumnIndex("CHARGENNR"));
					_artkbz = c.getString(c.getColumnIndex("ARTKBZ"));
			    } else {
			    	 if (type != ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			             return false;
			         } else {
					   chargenNr = c.getString(c.getColumnIndex("CHARGENNR"));
			           String prefix = sharedPrefs.getString("edit_prefix", "");
			   		   // Every occurrence of the prefix is removed, not only a leading one. With
			   		   // prefix "P", the charge "P12P" becomes "12".
			   		   String result = chargenNr.replace(prefix, "");
			   		   edCharge1.setText(result);
			           mAdapter.changeCursor(GetWorkListCursor());
			           setFilterString();
			           return true;
			         }
			    }		    
			    
			    KWAlert(_id,_lfDatum,_fertKW,_ppText,_chargenNr,_form,_artkbz);
			    
				return true;
				//@formatter:on
			}
			
		});

		// Keeps at most one group expanded at a time; the last expanded position is stored inside
		// this listener. The first expand collapses position -1.
		lv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			int previousGroup = -1;

			@Override
			public void onGroupExpand(int groupPosition) {
				if (groupPosition != previousGroup)
					lv.collapseGroup(previousGroup);
				previousGroup = groupPosition;
			}
		});
		return mPanel;
	}

	/**
	 * Returns the local time as "yyyy-MM-dd HH:mm:ss", for example "2024-03-05 14:05:09", which
	 * the status spinners write into the time fields.
	 */
	private String getDateTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		return dateFormat.format(date);
	}

	/**
	 * Forwards the action to the host, or does nothing when detached, in the same way as
	 * sendAction.
	 */
	public void onButtonPressed(Integer action) {
		if (mListener != null) {
			mListener.onFragmentInteraction(action);
		}
	}

	public void sendAction(Integer action) {
		if (mListener != null) {
			mListener.onFragmentInteraction(action);
		}
	}

	/**
	 * Uses the Activity overload of onAttach. A host that does not implement the listener
	 * interface fails at once with a ClassCastException naming the host.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		// Unregisters the preference listener before super.onDetach, while getActivity still
		// returns the host.
		PreferenceManager.getDefaultSharedPreferences(getActivity())
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onClick(View view) {
		// When set, the list is requeried and the filter summary rebuilt after the switch. The
		// enabled state of the batch buttons is recomputed on every click.
		Boolean setNewAdapter = false;
		switch (view.getId()) {
			// The button text decides the direction: if it reads the "mark all" text, every row in
			// the current filtered cursor is marked; otherwise all of them are unmarked. The label
			// then flips to the opposite action.
			case R.id.markAll :
				// get and set text
				Boolean markAll = btnMarkAll
						.getText()
						.toString()
						.equals(getActivity().getResources().getString(
								R.string.allesmarkieren));

				// get cursor with all menuitems yet displayed in listview
				Cursor c = GetWorkListCursor();

				try {
					// Column 0 is the row id passed to setMarked. Only rows that match the current
					// filter are changed.
					while (c.moveToNext()) {
						DatabaseHelper.getInstance(getActivity()).setMarked(
								c.getString(0), markAll);

					}
				} finally {
					c.close();
				}

				if (markAll) {
					btnMarkAll.setText(getActivity().getResources().getString(
							R.string.markierungaufheben));
				} else {
					btnMarkAll.setText(getActivity().getResources().getString(
							R.string.allesmarkieren));
				}

				setNewAdapter = true;
				break;

			// Clears the same widgets as the filter dialog's reset button; the requery and summary
			// update follow after the switch.
			case R.id.resetFilter :
				spTaetDatum.setSelection(0);
				spTaetWoche.setSelection(0);
				spArtikel.setSelection(0);
				spLfkw.setSelection(0);
				spLfkwTo.setSelection(0);
				spPrkwTo.setSelection(0);
				spPrkw.setSelection(0);
				edStandort.setText("");
				spStatus.setSelection(0);
				spTaetigkeiten.setSelection(0);
				edGatgrp.setText("");
				edVariante.setText("");
				edPrdhlfm.setText("");
				edCharge1.setText("");
				edWarengrp.setText("");
				spMagrp.setSelection(0);
				edSortiment.setText("");
				spFirma.setSelection(0);

				setNewAdapter = true;
				break;

			case R.id.setFilter :
				// The list is requeried right away with the values the widgets already hold,
				// before the user edits anything in the dialog.
				filterDialog.show();
				focusLayout.requestFocus();
				setNewAdapter = true;
				break;

			case R.id.statusumsetzen :
				// clear fields
				spStatusStatus.setSelection(0);
				spProdtext.setSelection(0);
				spStandortStatus.setSelection(0);
				spWorkshift.setSelection(0);

				edStartzeit.setText("");
				edStartzeit.setError(null);
				edEndzeit.setText("");

				statusDialog.show();

				// getButton only returns the button after show. A View listener set here replaces
				// the dialog's own handler, so the dialog stays open when checkOk is false. Each
				// opening installs a new listener in place of the old one.
				statusDialog.getButton(AlertDialog.BUTTON_POSITIVE)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Boolean checkOk = true;

								String status = spStatusStatus
										.getSelectedItem().toString();
								// An empty status shows a toast and cancels the save; the dialog
								// stays open for correction.
								if (status.isEmpty()) {
									checkOk = false;
									Toast.makeText(getActivity(),
											"Kein Status gesetzt",
											Toast.LENGTH_LONG).show();
								}

								String startzeit = edStartzeit.getText()
										.toString();
								String endzeit = edEndzeit.getText().toString();
								String standort = spStandortStatus
										.getSelectedItem().toString();
								String prodText = spProdtext.getSelectedItem()
										.toString();
								// set prodtext to empty String if the
								// placeholder is selected
								if (prodText.equals(getActivity()
										.getResources().getString(
												R.string.bitte_waehlen))) {
									prodText = "";
								}
								String workshift = spWorkshift
										.getSelectedItem().toString();
								// set workshift to empty String if the
								// placeholder is selected
								if (workshift.equals(getActivity()
										.getResources().getString(
												R.string.bitte_waehlen))) {
									workshift = "";
								}
								String maschgrp = spMaschgrp.getSelectedItem()
										.toString();
								// set maschgrp to null if the placeholder is
								// selected
								if (maschgrp.equals("Bitte wählen")) {
									maschgrp = null;
								}

								if (checkOk) {
									Cursor c = DatabaseHelper.getInstance(
											getActivity()).getMarkedCursor();
									try {
										// Each marked row gets the same status, times, Standort,
										// text, workshift and machine group.
										while (c.moveToNext()) {

											String _id = c.getString(0);
											DatabaseHelper
													.getInstance(getActivity())
													.UpdateStatus(_id, status,
															startzeit,
															endzeit, standort,
															prodText,
															workshift, maschgrp);
										}
									} finally {
										c.close();

										// After the batch write the mark-all button is reset to
										// its "mark all" label, even if the loop throws.
										btnMarkAll
												.setText(getActivity()
														.getResources()
														.getString(
																R.string.allesmarkieren));
									}

									c = GetWorkListCursor();
									mAdapter.changeCursor(c);

									statusDialog.dismiss();

									setFilterString();
									// Reloads the status spinners from the database so they show
									// any values the update added.
									setStatusContent();

									// enable/disable the buttons depending on
									// which
									// entries are marked
									if (DatabaseHelper.getInstance(
											getActivity()).WorklistHasMarked()) {
										btnTaetigkeitzuweisen.setEnabled(true);
										btnStatusumsetzen.setEnabled(true);
									} else {
										btnTaetigkeitzuweisen.setEnabled(false);
										btnStatusumsetzen.setEnabled(false);
									}
									
									// Tells the host that worklist data has changed.
									sendAction(Const.UPDATE_DATA);									
								}
							}
						});

				break;

			case R.id.taetigkeitentabelle :
				// Opens TableActivity with fixed "theme" and "name" extras and a slide-left
				// transition.
				Intent intT = new Intent(getActivity().getApplicationContext(),
						TableActivity.class);
				Bundle bundleT = new Bundle();
				bundleT.putString("theme", "0");
				bundleT.putString("name", "ich");

				intT.putExtras(bundleT);
				startActivity(intT);
				getActivity().overridePendingTransition(
						R.anim.slide_in_to_left, R.anim.slide_out_to_left);

				break;

			case R.id.taetigkeitzuweisen :
				// Only the status and Standort spinners and the time fields are reset. Taetigkeit,
				// text and workshift keep the choice that setTaetigkeitContent restored after the
				// last save.
				spStatusTaetigkeit.setSelection(0);
				spStandortTaetigkeit.setSelection(0);

				edStartzeitTaetigkeit.setText("");
				edStartzeitTaetigkeit.setError(null);
				edEndzeitTaetigkeit.setText("");

				taetigkeitDialog.show();

				taetigkeitDialog.getButton(AlertDialog.BUTTON_POSITIVE)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Boolean checkOk = true;

								String status = spStatusTaetigkeit
										.getSelectedItem().toString();
								// Both checks run, so an empty status and a missing Taetigkeit can
								// each show a toast. Either one keeps the dialog open without
								// writing.
								if (status.isEmpty()) {
									checkOk = false;
									Toast.makeText(getActivity(),
											"Kein Status gesetzt",
											Toast.LENGTH_LONG).show();
								}

								String taetigkeit = spTaetigkeit
										.getSelectedItem().toString();
								if (taetigkeit.isEmpty()
										|| (taetigkeit.equals(getActivity()
												.getString(
														R.string.bitte_waehlen)))) {
									checkOk = false;
									Toast.makeText(getActivity(),
											"Keine Tätigkeiten ausgewählt",
											Toast.LENGTH_LONG).show();
								}

								String startzeit = edStartzeitTaetigkeit
										.getText().toString();
								String endzeit = edEndzeitTaetigkeit.getText()
										.toString();
								String standort = spStandortTaetigkeit
										.getSelectedItem().toString();
								String prodText = spProdtextTaetigkeit
										.getSelectedItem().toString();
								// set prodtext to empty String if the
								// placeholder is selected
								if (prodText.equals(getActivity()
										.getResources().getString(
												R.string.bitte_waehlen))) {
									prodText = "";
								}
								String workshift = spWorkshiftTaetigkeit
										.getSelectedItem().toString();
								// set workshift to empty String if the
								// placeholder is selected
								if (workshift.equals(getActivity()
										.getResources().getString(
												R.string.bitte_waehlen))) {
									workshift = "";
								}

								if (checkOk) {
									// select marked entries
									Cursor c = DatabaseHelper.getInstance(
											getActivity()).getMarkedCursor();
									try {
										// foreach marked entrie copy into
										// worklist
										while (c.moveToNext()) {

											// CopyWorklist is called once per marked row id with
											// the same Taetigkeit values.
											String _id = c.getString(0);
											DatabaseHelper
													.getInstance(getActivity())
													.CopyWorklist(_id, status,
															startzeit,
															endzeit, standort,
															prodText,
															workshift,
															taetigkeit);
										}

									} finally {
										c.close();
										btnMarkAll
												.setText(getActivity()
														.getResources()
														.getString(
																R.string.allesmarkieren));
									}

									c = GetWorkListCursor();
									mAdapter.changeCursor(c);

									taetigkeitDialog.dismiss();										
									setFilterString();										
									setStatusContent();
									// Passes the chosen values back in so that the next opening
									// preselects them. Text or workshift that was mapped from the
									// placeholder to an empty string is not preselected.
									setTaetigkeitContent(taetigkeit,
											prodText, workshift);										

									// enable/disable the buttons depending on
									// which
									// entries are marked
									if (DatabaseHelper.getInstance(
											getActivity()).WorklistHasMarked()) {
										btnTaetigkeitzuweisen.setEnabled(true);
										btnStatusumsetzen.setEnabled(true);
									} else {
										btnTaetigkeitzuweisen.setEnabled(false);
										btnStatusumsetzen.setEnabled(false);
									}
									
									sendAction(Const.UPDATE_DATA);									
								}
							}
						});
				break;
		}

		// update list view
		if (setNewAdapter) {
			Cursor c = GetWorkListCursor();
			mAdapter.changeCursor(c);
			setFilterString();
		}

		// Runs after every button, including the dialog openers; the dialogs' own save handlers
		// repeat this check after writing.
		if (DatabaseHelper.getInstance(getActivity()).WorklistHasMarked()) {
			btnTaetigkeitzuweisen.setEnabled(true);
			btnStatusumsetzen.setEnabled(true);
		} else {
			btnTaetigkeitzuweisen.setEnabled(false);
			btnStatusumsetzen.setEnabled(false);
		}
	}

	public void resetAll() {
	}

	/**
	 * Triggers the resetFilter case of onClick through a simulated click, so it needs the fragment
	 * view to exist.
	 */
	public void resetFilter() {
		((Button) getView().findViewById(R.id.resetFilter)).performClick();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPref, String key) {
		// Any key that contains "worklistorder" triggers a requery. A null key, which Android can
		// report when the preferences are cleared, is ignored.
		if (key != null && key.contains("worklistorder")) {
			Cursor c = GetWorkListCursor();
			mAdapter.changeCursor(c);
			setFilterString();
		}
	}

	/**
	 * Appends one "Label: value " piece for each active filter. Spinners count as active when they
	 * differ from the "kein_filter" text, and text fields when they are not empty. A "to" week is
	 * shown only together with its "from" week; Prkw "10" to "12" gives "…: 10 - 12 ".
	 */
	private void setFilterString() {
		String filterText = "";

		if (!edStandort.getText().toString().isEmpty()) {
			filterText = filterText
					+ getResources().getString(R.string.standort) + ": "
					+ edStandort.getText().toString() + " ";
		}
		if (!spStatus.getSelectedItem().toString()
				.equals(getResources().getString(R.string.kein_filter))) {
			filterText = filterText + getResources().getString(R.string.status)
					+ ": " + spStatus.getSelectedItem().toString() + " ";
		}
		if (!spTaetigkeiten.getSelectedItem().toString()
				.equals(getResources().getString(R.string.kein_filter))) {
			filterText = filterText
					+ getResources().getString(R.string.taetigkeit) + ": "
					+ spTaetigkeiten.getSelectedItem().toString() + " ";
		}
		if (!spTaetDatum.getSelectedItem().toString()
				.equals(getResources().getString(R.string.kein_filter))) {
			filterText = filterText
					+ getResources().getString(R.string.taetigkeitdatum)
					+ ": " + spTaetDatum.getSelectedItem().toString() + " ";
		}
		if (!spTaetWoche.getSelectedItem().toString()
				.equals(getResources().getString(R.string.kein_filter))) {
			filterText = filterText
					+ getResources().getString(R.string.taetigkeitwoche)
					+ ": " + spTaetWoche.getSelectedItem().toString() + " ";
		}
		if (!spArtikel.getSelectedItem().toString()
				.equals(getResources().getString(R.string.kein_filter))) {
			filterText = filterText
					+ getResources().getString(R.string.artikelkbz)
					+ ": " + spArtikel.getSelectedItem().toString() + " ";
		}

		if (!edGatgrp.getText().toString().isEmpty()) {
			filterText = filterText
					+ getResources().getString(R.string.gatgrp) + ": "
					+ edGatgrp.getText().toString() + " ";
		}
		if (!edVariante.getText().toString().isEmpty()) {
			filterText = filterText
					+ getResources().getString(R.string.variante) + ": "
					+ edVariante.getText().toString() + " ";
		}
		if (!edPrdhlfm.getText().toString().isEmpty()) {
			filterText = filterText
					+ getResources().getString(R.string.prdhlfm) + ": "
					+ edPrdhlfm.getText().toString() + " ";
		}
		if (!edCharge1.getText().toString().isEmpty()) {
			filterText = filterText
					+ getResources().getString(R.string.chargennr) + ": "
					+ edCharge1.getText().toString() + " ";
		}
		if (!spPrkw.getSelectedItem().toString()
				.equals(getResources().getString(R.string.kein_filter))) {
			filterText = filterText + getResources().getString(R.string.prkw)
					+ ": " + spPrkw.getSelectedItem().toString() + " ";
			if (!spPrkwTo.getSelectedItem().toString()
					.equals(getResources().getString(R.string.kein_filter))) {
				filterText = filterText + "- "
						+ spPrkwTo.getSelectedItem().toString() + " ";
			}
		}
		if (!spLfkw.getSelectedItem().toString()
				.equals(getResources().getString(R.string.kein_filter))) {
			filterText = filterText + getResources().getString(R.string.lfkw)
					+ ": " + spLfkw.getSelectedItem().toString() + " ";
			if (!spLfkwTo.getSelectedItem().toString()
					.equals(getResources().getString(R.string.kein_filter))) {
				filterText = filterText + "- "
						+ spLfkwTo.getSelectedItem().toString() + " ";
			}
		}
		if (!edWarengrp.getText().toString().isEmpty()) {
			filterText = filterText
					+ getResources().getString(R.string.warengrp) + ": "
					+ edWarengrp.getText().toString() + " ";
		}
		if (!spMagrp.getSelectedItem().toString()
				.equals(getResources().getString(R.string.kein_filter))) {
			filterText = filterText + getResources().getString(R.string.magrp)
					+ ": " + spMagrp.getSelectedItem().toString() + " ";
		}
		if (!edSortiment.getText().toString().isEmpty()) {
			filterText = filterText
					+ getResources().getString(R.string.sortiment) + ": "
					+ edSortiment.getText().toString() + " ";
		}
		// The company spinner is compared against a literal text rather than the "kein_filter"
		// resource used by the other spinners.
		if (!spFirma.getSelectedItem().toString().equals("Firma wählen")) {
			filterText = filterText + getResources().getString(R.string.firma)
					+ ": " + spFirma.getSelectedItem().toString() + " ";
		}

		// With no active filter, the summary shows the "kein_filter" text.
		if (filterText.isEmpty()) {
			filterText = getResources().getString(R.string.kein_filter);
		}

		Spanned result;
		// Only the label is HTML-formatted; the filter values are concatenated as plain text, so
		// markup in a value is not interpreted.
		result = Html.fromHtml("<b>"
				+ getResources().getString(R.string.aktive_filter) + "</b> ");

		tvFilter.setText(TextUtils.concat(result, filterText));
	}

	///Call AlertDialog on Longclick in Worklist for updating KW & ProdText
	//@formatter:off
    public void KWAlert(final int _id, String lfDatum, String fertKW, String ppText,String chargennr,String form,String artkbz) {
        // Unlike the three dialogs in onCreateView, this dialog is built anew on each long click,
        // so no input carries over between openings.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_fertdatum, null);
        final EditText kw     = (EditText) layout.findViewById(R.id.kw);
        final EditText tag    = (EditText) layout.findViewById(R.id.tag);
        ImageButton kwdec = (ImageButton) layout.findViewById(R.id.kwdec);
        ImageButton kwinc = (ImageButton) layout.findViewById(R.id.kwinc);
        ImageButton decTag = (ImageButton) layout.findViewById(R.id.tagdec);
        ImageButton incTag = (ImageButton) layout.findViewById(R.id.taginc);
        final EditText newText = (EditText) layout.findViewById(R.id.newValue);
        
        TextView chargennrT = ((TextView) layout.findViewById(R.id.chargennr));
        TextView formT = ((TextView) layout.findViewById(R.id.form));
        TextView artkbzT = ((TextView) layout.findViewById(R.id.artkbz));
        
        chargennrT.setText(chargennr);
        formT.setText(form);
        artkbzT.setText(artkbz);
        newText.setText(ppText);
        // Lets the PP text wrap across any number of lines instead of scrolling sideways, and puts
        // the cursor at the end for appending.
        newText.setHorizontallyScrolling(false);
        newText.setMaxLines(Integer.MAX_VALUE);
        newText.setSelection(newText.length());

        Spinner spTextbaustein = (Spinner) layout.findViewById(R.id.spTextbaustein);
        List<String> spProdText = DatabaseHelper.getInstance(getActivity()).getSpProdText();
        ArrayAdapter dataAdapterProtext = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, spProdText);
        dataAdapterProtext.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTextbaustein.setAdapter(dataAdapterProtext);
        // Appends the chosen text snippet to the PP text, adding a space when the field is not
        // empty; the placeholder entry adds nothing. The spinner also reports its initial
        // selection, so the first entry is appended on opening unless it is the placeholder.
        spTextbaustein.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
				if (!spTextbaustein.getItemAtPosition(pos).equals("Bitte wählen")){
                    if (!newText.getText().toString().isEmpty()) {
                          newText.setText(newText.getText() + " "  + spTextbaustein.getSelectedItem().toString());                          
                        } else {
                            newText.setText(spTextbaustein.getSelectedItem().toString());
                        }
                newText.setSelection(newText.getText().length());
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}            	
        });
		
		// An empty week counts as 1, and the week never drops below 1. Text that is not a number
		// is not caught here.
		kwdec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String kwString = kw.getText().toString();
				if ((kwString == null) || (kwString.isEmpty())) {
					kwString = "1";
				}
				int newKw = Integer.valueOf(kwString);
				if (newKw > 1) {
					newKw = newKw - 1;
				}
				kw.setText(String.valueOf(newKw));
			}
		});
		// The week is capped at 53; an empty field starts from 1.
		kwinc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String kwString = kw.getText().toString();
				if ((kwString == null) || (kwString.isEmpty())) {
					kwString = "1";
				}
				int newKw = Integer.valueOf(kwString);
				if (newKw < 53) {
					newKw = newKw + 1;
				}
				kw.setText(String.valueOf(newKw));
			}
		});
		// Steps the day back within 1 to 7 and wraps into the previous week. Week 10, day 1
		// becomes week 9, day 7; at week 1 the day still wraps to 7 but the week stays 1.
		decTag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String kwString = kw.getText().toString();
				if ((kwString == null) || (kwString.isEmpty())) {
					kwString = "1";
				}
				String tagString = tag.getText().toString();
				if ((tagString == null) || (tagString.isEmpty())) {
					tagString = "1";
				}

				int newKw = Integer.valueOf(kwString);
				int newTag = Integer.valueOf(tagString);
				if (newTag == 1) {
					newTag = 7;
					if (newKw > 1) {
						newKw = newKw - 1;
					}
				} else {
					newTag = newTag - 1;
				}
				kw.setText(String.valueOf(newKw));
				tag.setText(String.valueOf(newTag));
			}
		});
		// Steps the day forward and wraps into the next week. Week 10, day 7 becomes week 11, day
		// 1; week 53, day 7 becomes week 53, day 1.
		incTag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String kwString = kw.getText().toString();
				if ((kwString == null) || (kwString.isEmpty())) {
					kwString = "1";
				}
				String tagString = tag.getText().toString();
				if ((tagString == null) || (tagString.isEmpty())) {
					tagString = "1";
				}

				int newKw = Integer.valueOf(kwString);
				int newTag = Integer.valueOf(tagString);
				if (newTag == 7) {
					newTag = 1;
					if (newKw < 53) {
						newKw = newKw + 1;
					}
				} else {
					newTag = newTag + 1;
				}
				kw.setText(String.valueOf(newKw));
				tag.setText(String.valueOf(newTag));
			}
		});
		// The starting week and day come from FERTKW parsed as "yyyy-MM-dd" when it is present,
		// otherwise from LFDATUM parsed as "dd.MM.yyyy". Index 0 of the result fills the week
		// field and index 1 the day field.
		String[] calculatedKW = { null, null };
		if (fertKW != null) {
			calculatedKW = Utils.DateToKw(fertKW, "yyyy-MM-dd");
		} else {
			calculatedKW = Utils.DateToKw(lfDatum, "dd.MM.yyyy");
		}
		kw.setText(calculatedKW[0]);
		tag.setText(calculatedKW[1]);

		builder.setView(layout)
				.setNegativeButton(
						getResources().getString(R.string.abbruch),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton(R.string.speichern,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Both fields are parsed as plain integers. An empty or
								// non-numeric kw or tag says so, and nothing is written.
								int _newKw;
								int _newTag;
								try {
									_newKw = Integer.valueOf(kw.getText()
											.toString());
									_newTag = Integer.valueOf(tag.getText()
											.toString());
								} catch (NumberFormatException e) {
									Toast.makeText(getActivity(), getResources().getString(R.string.ungueltiger_wert), Toast.LENGTH_LONG).show();
									return;
								}
								String _ppText = newText.getText().toString();
								
								// The week and day are turned back into a date before saving. The
								// date and the PP text are two separate writes for the same row
								// id.
								DatabaseHelper
									.getInstance(getActivity())
									.setFertdatum(_id,
											Utils.KwToDate(_newKw, _newTag));
								DatabaseHelper.getInstance(getActivity()).setPPText(_id, _ppText);
								
								// Requeries the list so the changed row shows its new values at
								// once.
								Cursor c = GetWorkListCursor();
								mAdapter.changeCursor(c);

								setFilterString();
								dialog.cancel();
							}
						});

		AlertDialog dialog = builder.create();
		dialog.setTitle(getResources().getString(R.string.fertdatum_aendern));
		dialog.show();
		// Applied after show so that the keyboard stays hidden when the dialog opens, even though
		// it contains text fields.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	 //@formatter:on
}
