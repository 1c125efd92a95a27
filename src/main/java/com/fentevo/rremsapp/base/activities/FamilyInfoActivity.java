package com.fentevo.rremsapp.base.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fentevo.rremsapp.R;
import com.fentevo.rremsapp.base.SharedPrefsManager.SharedPreferenceManager;
import com.fentevo.rremsapp.base.app.Application;
import com.fentevo.rremsapp.base.appurls.ApplicationConfiguration;
import com.fentevo.rremsapp.base.appurls.ApplicationURLs;
import com.fentevo.rremsapp.base.models.EmployeeRelationInfo;
import com.fentevo.rremsapp.base.sqlite.DataBaseHandlerSelect;
import com.fentevo.rremsapp.base.supportclasses.AlertDialogManager;
import com.fentevo.rremsapp.base.supportclasses.CommonFunction;
import com.fentevo.rremsapp.base.supportclasses.ConnectionDetector;
import com.fentevo.rremsapp.base.supportclasses.DatePickerDialogManager;
import com.fentevo.rremsapp.base.supportclasses.ICustomClickListener;
import com.fentevo.rremsapp.base.supportclasses.ProgressDialogManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the class where we can manage/modify our family
 */

public class FamilyInfoActivity extends AppCompatActivity implements View.OnClickListener {

	public static FamilyInfoActivity instance;
	DataBaseHandlerSelect dbSelect;
	SharedPreferenceManager spManager;
	DatePickerDialogManager datePicker;
	LinearLayout linearfamilyForm, linearfamilyList;
	View familyForm, familylist;
	TextView tvFamilyInfoForm, tvFamilyInfoList;
	View viewFamilyInfoList, viewFamilyInfoForm;
	private RecyclerView recycler_relation;
	Spinner spinner_relation, spinner_residing_with_employee, spinner_state;
	List<String> listState = new ArrayList<>();
	List<String> listRelation = new ArrayList<>();
	private FamilyInfoAdapter relation_recycler_adapter;
	LinearLayoutManager linearLayoutManager;
	List<EmployeeRelationInfo> listFamily = new ArrayList<>();
	ConnectionDetector cd;
	CheckBox checkbox_nominee;
	MenuItem action_save;
	EditText edit_text_name, edit_text_dob, edit_text_address, edit_text_district, edit_text_percentage, edit_text_aadhar_number;
	HashMap<String, String> hashMapState = new HashMap<>(); // pair <StateName, Statecode>
	HashMap<String, String> hashMapRelation = new HashMap<>(); // pair <Relationcode, RelationName>
	AlertDialogManager alertDialogManager;
	String tag_string_req = "FamilyInfoActivity";
	Dialog pDialog;

	/**
	 * Key secondary. This will be update if we want to update the existing record
	 */
	String employeeFamilyDetailID = "0";

	/**
	 * This is the flag for activity visible or not
	 */
	boolean isActivityOnFront;
	private LinearLayout llNoRecordFound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_info);

		try
		{
			/*
			Registering all xml controls with this activity instance
			 */
			getControls();
			// The adapter's edit and delete buttons reach the screen through this static field.
			// onStart sets it again each time the screen becomes visible.
			instance = this;
			if (getSupportActionBar() != null)
			{
				/*
				If our action bar or Tool bar is not null then show the up button and set the title
				 */
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setTitle("Family Info");
			}


			/*Updating our top layout which contains FamilyInfoForm Tab & FamilyInfoList Tab*/
			tvFamilyInfoForm.setTextColor(Color.WHITE);
			tvFamilyInfoList.setTextColor(Color.argb(255, 6, 132, 250));
			viewFamilyInfoForm.setBackgroundColor(Color.WHITE);
			viewFamilyInfoList.setBackgroundColor(Color.TRANSPARENT);

			linearfamilyForm.setOnClickListener(this);
			linearfamilyList.setOnClickListener(this);
			cd = new ConnectionDetector(this);
			datePicker = new DatePickerDialogManager(this);
			alertDialogManager = new AlertDialogManager(this);
			spManager = new SharedPreferenceManager(this);
			dbSelect = new DataBaseHandlerSelect(this);

			/*Here we are getting state table and bind to spinner_state*/
			hashMapState = dbSelect.getState();
			// hashMapState maps state name to state code, so its keys are the names the spinner
			// shows.
			listState = new ArrayList<>(hashMapState.keySet());  // fetching state names from Pair which contain Key and value
			// sort the list in A to Z order
			Collections.sort(listState, new Comparator<String>() {
				@Override
				public int compare(String obj1, String obj2) {
					//ascending order
					return obj1.toLowerCase().compareTo(obj2.toLowerCase());
				}
			});
			bindSpinner(listState, spinner_state);

			/*Here we are getting relation table and bind to spinner_relation*/
			hashMapRelation = dbSelect.getRelation();
			// hashMapRelation maps relation code to relation name, so its values are what the
			// spinner shows.
			listRelation = new ArrayList<>(hashMapRelation.values());  // fetching RelationName values from Pair which contain Key and value
			// sort the list in A to Z order
			Collections.sort(listRelation, new Comparator<String>() {
				@Override
				public int compare(String obj1, String obj2) {
					//ascending order
					return obj1.toLowerCase().compareTo(obj2.toLowerCase());
				}
			});
			bindSpinner(listRelation, spinner_relation);

			/*Here we are getting Employee Family Detail*/
			getEmployeeFamilyDetail();

			edit_text_dob.setOnClickListener(this);
			checkbox_nominee.setOnClickListener(this);
		} catch (Exception e)
		{
			e.getMessage();
		}
	}

	/**
	 * Registering all xml controls with this activity instance
	 */
	private void getControls() {
		linearfamilyForm = (LinearLayout) findViewById(R.id.linearfamilyForm);
		linearfamilyList = (LinearLayout) findViewById(R.id.linearfamilyList);
		llNoRecordFound = (LinearLayout) findViewById(R.id.llNoRecordFound);

		familyForm = findViewById(R.id.familyForm);
		familylist = findViewById(R.id.familylist);

		viewFamilyInfoList = findViewById(R.id.viewFamilyInfoList);
		viewFamilyInfoForm = findViewById(R.id.viewFamilyInfoForm);

		tvFamilyInfoForm = (TextView) findViewById(R.id.tvFamilyInfoForm);
		tvFamilyInfoList = (TextView) findViewById(R.id.tvFamilyInfoList);

		// findViewById for edit_text_name, edit_text_dob, edit_text_address, edit_text_district, edit_text_percentage, edit_text_aadhar_number
		edit_text_name = (EditText) findViewById(R.id.edit_text_name);
		edit_text_dob = (EditText) findViewById(R.id.edit_text_dob);
		edit_text_address = (EditText) findViewById(R.id.edit_text_address);
		edit_text_district = (EditText) findViewById(R.id.edit_text_district);
		edit_text_percentage = (EditText) findViewById(R.id.edit_text_percentage);
		edit_text_aadhar_number = (EditText) findViewById(R.id.edit_text_aadhar_number);

		spinner_relation = (Spinner) findViewById(R.id.spinner_relation);
		spinner_residing_with_employee = (Spinner) findViewById(R.id.spinner_residing_with_employee);
		spinner_state = (Spinner) findViewById(R.id.spinner_state);

		checkbox_nominee = (CheckBox) findViewById(R.id.checkbox_nominee);
		recycler_relation = (RecyclerView) findViewById(R.id.recycler_relation);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.linearfamilyForm:
				/*
				It will show Tab FamilyInfoForm layout and hide FamilyInfoList layout
				it will display by showing FamilyInfoForm tab Header Selected color
				 */
				tvFamilyInfoForm.setTextColor(Color.WHITE);
				tvFamilyInfoList.setTextColor(Color.argb(255, 6, 132, 250));
				viewFamilyInfoForm.setBackgroundColor(Color.WHITE);
				viewFamilyInfoList.setBackgroundColor(Color.TRANSPARENT);
				familyForm.setVisibility(View.VISIBLE);
				familylist.setVisibility(View.GONE);
				// The Save item is shown only while the form tab is active.
				action_save.setVisible(true);
				break;
			case R.id.linearfamilyList:
				/*
				It will show FamilyInfoList tab layout and hide FamilyInfoForm layout
				it will display by showing FamilyInfoList tab Header Selected color
				 */
				tvFamilyInfoForm.setTextColor(Color.argb(255, 6, 132, 250));
				tvFamilyInfoList.setTextColor(Color.WHITE);
				viewFamilyInfoForm.setBackgroundColor(Color.TRANSPARENT);
				viewFamilyInfoList.setBackgroundColor(Color.WHITE);
				familyForm.setVisibility(View.GONE);
				action_save.setVisible(false);
				familylist.setVisibility(View.VISIBLE);
				break;
			case R.id.edit_text_dob:
				/*DOB by date picker in-short we are open date picker Dialog Box and set value in edit_text_dob*/
				datePicker.showDatePickerDialog(edit_text_dob);
				break;
			case R.id.checkbox_nominee:
				/*Show the percentage field only for a nominee*/
				if (checkbox_nominee.isChecked())
				{
					edit_text_percentage.setEnabled(true);
					edit_text_percentage.setVisibility(View.VISIBLE);
				} else
				{
					edit_text_percentage.setEnabled(false);
					edit_text_percentage.setVisibility(View.GONE);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * @param info if you want to edit an existing record then pass EmployeeRelationInfo
	 */
	public void setRecordInFields(EmployeeRelationInfo info) {
		// Keeping this ID makes the next save update this record instead of creating a new one.
		// clearForm sets it back to "0".
		employeeFamilyDetailID = info.EmpFamilyDetailID;
		edit_text_name.setText(info.Name);
		// Each spinner is matched by its displayed text: relation by name, residing by its option
		// text, and state by StateName.
		spinner_relation.setSelection(CommonFunction.getIndex(spinner_relation, info.Relation));
		edit_text_dob.setText(info.DOB);
		spinner_residing_with_employee.setSelection(CommonFunction.getIndex(spinner_residing_with_employee, info.IsResidingWithEmp));
		edit_text_address.setText(info.Address);
		edit_text_district.setText(info.District);

		spinner_state.setSelection(CommonFunction.getIndex(spinner_state, info.State));
		// Only "YES", in any letter case, checks the nominee box. Any other value unchecks it and
		// clears the percentage.
		checkbox_nominee.setChecked((info.IsNominee.equalsIgnoreCase("YES")));
		if (checkbox_nominee.isChecked())
		{
			edit_text_percentage.setEnabled(true);
			edit_text_percentage.setVisibility(View.VISIBLE);
			edit_text_percentage.setText(info.Percentage);
		} else
		{
			edit_text_percentage.setEnabled(false);
			edit_text_percentage.setVisibility(View.GONE);
			edit_text_percentage.getText().clear();
		}
	}

	/**
	 * Binds the given list of strings to the spinner
	 *
	 * @param SpinnerList items to show
	 * @param spn         spinner to fill
	 */
	protected void bindSpinner(List<String> SpinnerList, Spinner spn) {
		try
		{
			ArrayAdapter<String> commonAdp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, SpinnerList);
			commonAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spn.setAdapter(commonAdp);
		} catch (Exception e)
		{
			Log.e("Error" , " "+ e.getMessage());
		}
	}

	/*
	* (non-Javadoc)
	*
	* @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.save_menu, menu);
		action_save = menu.findItem(R.id.action_Save);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.action_Save:
				if (cd.isConnectingToInternet())
				{
					saveFamilyInfo();
				} else
				{
					alertDialogManager.showDialog(getResources().getString(R.string.internet_connection_error_title),
							getResources().getString(R.string.internet_connection_error), false, null, null);
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * @param hash
	 * @param matchValue
	 * @return generic HashMap<String, String> and filter its value and return key
	 */
	public String matchValueFromHashmap(HashMap<String, String> hash, String matchValue) {
		// This is a linear scan that does not stop at the first match. If several keys share the
		// value, the last one in the map's iteration order wins. When nothing matches, the result
		// is "". Values must not be null, because equals is called on them.
		String key = "";
		for (Map.Entry<String, String> entry : hash.entrySet())
		{
			if (entry.getValue().equals(matchValue))
			{
				key = entry.getKey();
			}
		}
		return key.trim();
	}

	/**
	 * @param hash
	 * @param matchValue
	 * @return generic HashMap<String, String> and filter its key and return value
	 */
	public String matchKeyFromHashmap(HashMap<String, String> hash, String matchValue) {
		// When no key matches, the result is "". With a HashMap at most one key can match.
		String value = "";
		for (Map.Entry<String, String> entry : hash.entrySet())
		{
			if (entry.getKey().equals(matchValue))
			{
				value = entry.getValue();
			}
		}
		return value.trim();
	}

	/**
	 * Here we are fetching Employee Family Detail and sets this listFamily and set that list in adapter
	 */
	public void getEmployeeFamilyDetail() {
		// isActivityOnFront becomes true only in onStart, which runs after onCreate. So the first
		// load, started from onCreate, shows no progress dialog. Later reloads from the save and
		// delete callbacks do show one.
		showDialog();
		StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.GET, ApplicationURLs.GET_EMPLOYEE_FAMILY_DETAIL, new com.android.volley.Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissDialog();
				if (response != null)
				{
					// Any response body that contains the text "Error" anywhere is treated as
					// having no records. The body is not parsed in that case.
					if (!response.contains("Error"))
					{
						try
						{
							JSONArray jsonArr = new JSONArray(response);
							// The list is emptied before parsing. A reload after a save or delete
							// then replaces the rows instead of adding to them.
							listFamily.clear();
							if (jsonArr.length() > 0)
							{
								for (int i = 0; i < jsonArr.length(); i++)
								{
									JSONObject jsonNode = jsonArr.getJSONObject(i);
									EmployeeRelationInfo info = new EmployeeRelationInfo();
									// The ID is read as a number and stored as text. That matches
									// the string form sent back in the save and delete requests.
									info.EmpFamilyDetailID = String.valueOf(jsonNode.getInt("EmpFamilyDetailID"));
									info.Name = jsonNode.getString("Name");
									info.Relation = jsonNode.getString("Relation");
									info.DOB = jsonNode.getString("DOB");
									info.IsResidingWithEmp = jsonNode.getString("IsResidingWithEmp");
									info.District = jsonNode.getString("District");
									// The record keeps the state name, not the code.
									// setRecordInFields can then match it against the spinner,
									// which lists names.
									info.State = jsonNode.getString("StateName");
									info.Address = jsonNode.getString("Address");
									info.IsNominee = jsonNode.getString("IsNominee");
									info.Percentage = jsonNode.getString("Percentage");
									listFamily.add(info);
								}
							}
							if (listFamily.size() > 0)
							{
								llNoRecordFound.setVisibility(View.GONE);
								recycler_relation.setVisibility(View.VISIBLE);
								// The adapter is given listFamily itself. A new adapter and layout
								// manager are built on every successful load.
								relation_recycler_adapter = new FamilyInfoAdapter(FamilyInfoActivity.this, listFamily);
								recycler_relation.setAdapter(relation_recycler_adapter);
								linearLayoutManager = new LinearLayoutManager(FamilyInfoActivity.this);
								recycler_relation.setLayoutManager(linearLayoutManager);
							} else
							{
								llNoRecordFound.setVisibility(View.VISIBLE);
								recycler_relation.setVisibility(View.GONE);
							}
							// Binding the relation spinner again resets its selection to the first
							// item.
							bindSpinner(listRelation, spinner_relation);

						} catch (JSONException e)
						{
							// On a parse failure the "no record" view is hidden, and the list
							// keeps whatever it showed before.
							llNoRecordFound.setVisibility(View.GONE);
							Log.e("Error" , " "+ e.getMessage());
						}
					} else
					{
						llNoRecordFound.setVisibility(View.VISIBLE);
						recycler_relation.setVisibility(View.GONE);
					}
				}
			}
		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error only the dialog is closed. The list and the form stay as they
				// were.
				dismissDialog();
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				// The token and the employee ID travel as request headers, not as query
				// parameters.
				params.put("Token", ApplicationConfiguration.GetToken());
				params.put("EmpID", spManager.getCandidateID());
				return params;
			}
		};
		Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);
	}

	/**
	 * It will call when activity becomes visible
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FamilyInfoActivity.instance = this;
		this.isActivityOnFront = true;
	}

	/**
	 * It will call when activity will pause
	 */
	@Override
	protected void onPause() {
		super.onPause();
		this.isActivityOnFront = false;
		// Every request from this screen uses tag_string_req. A pending load, save or delete goes on
		// while the user is away, and its callbacks run; onDestroy cancels what is still pending.
	}

	/**
	 * It will call when activity will stop
	 */
	@Override
	protected void onStop() {
		super.onStop();
		this.isActivityOnFront = false;
	}

	/**
	 * It will call when activity will destroy
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.isActivityOnFront = false;
		Application.getInstance().cancelPendingRequests(tag_string_req);
	}

	/**
	 * For Adapter
	 */
	class FamilyInfoAdapter extends RecyclerView.Adapter<FamilyInfoAdapter.ViewHolder> {
		Context context;
		List<EmployeeRelationInfo> relationList;

		/**
		 * @param context      context used to read the candidate ID
		 * @param relationList family records to show
		 */
		public FamilyInfoAdapter(Context context, List<EmployeeRelationInfo> relationList) {
			this.context = context;
			this.relationList = relationList;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// The root of familyinfocardview must be a CardView, or this cast throws.
			CardView cardView = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.familyinfocardview, parent, false);
			return new ViewHolder(cardView);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			/*
			Initializing EmployeeRelationInfo and setting in their respective controls
			 */
			EmployeeRelationInfo info = relationList.get(position);
			holder.text_view_relative_name.setText("Name: " + info.Name);
			holder.text_view_relation.setText("Relation: " + info.Relation);
			holder.text_view_dob.setText("DOB: " + info.DOB);
			holder.text_view_is_residing.setText("Residing With Emp: " + info.IsResidingWithEmp);
			holder.text_view_Address.setText("Address: " + info.Address);
			holder.text_view_district.setText("District: " + info.District);
			holder.text_view_State.setText("State: " + info.State);
			holder.text_view_IsNominee.setText("IsNominee: " + info.IsNominee);
			holder.text_view_Percentage.setText("Percentage: " + info.Percentage);


			/*
			Setting a tag and OnClickListener to row item
			 */
			holder.img_edit.setTag(info);
			holder.img_delete.setTag(info);

			holder.img_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					EmployeeRelationInfo info1 = (EmployeeRelationInfo) view.getTag();
					if (FamilyInfoActivity.instance != null)
					{
						FamilyInfoActivity.instance.setRecordInFields(info1);
					}
				}
			});
			holder.img_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					EmployeeRelationInfo info1 = (EmployeeRelationInfo) view.getTag();
					if (FamilyInfoActivity.instance != null)
					{
						// The employee ID is read from shared preferences through the adapter's
						// context each time a row is deleted.
						FamilyInfoActivity.instance.deleteFamilyInfo(info1.EmpFamilyDetailID,
								new SharedPreferenceManager(context).getCandidateID()
						);
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			return relationList.size();
		}

		/**
		 * ViewHolder Class
		 */
		class ViewHolder extends RecyclerView.ViewHolder {
			TextView text_view_relative_name, text_view_relation, text_view_dob,
					text_view_is_residing, text_view_Address, text_view_district,
					text_view_State, text_view_IsNominee, text_view_Percentage;
			ImageButton img_delete, img_edit;

			public ViewHolder(View itemView) {
				super(itemView);
				text_view_relative_name = (TextView) itemView.findViewById(R.id.text_view_relative_name);
				text_view_relation = (TextView) itemView.findViewById(R.id.text_view_relation);
				text_view_dob = (TextView) itemView.findViewById(R.id.text_view_dob);
				text_view_is_residing = (TextView) itemView.findViewById(R.id.text_view_is_residing);
				text_view_Address = (TextView) itemView.findViewById(R.id.text_view_Address);
				text_view_district = (TextView) itemView.findViewById(R.id.text_view_district);
				text_view_State = (TextView) itemView.findViewById(R.id.text_view_State);
				text_view_IsNominee = (TextView) itemView.findViewById(R.id.text_view_IsNominee);
				text_view_Percentage = (TextView) itemView.findViewById(R.id.text_view_Percentage);
				img_delete = (ImageButton) itemView.findViewById(R.id.img_delete);
				img_edit = (ImageButton) itemView.findViewById(R.id.img_edit);
			}
		}
	}

	/**
	 * Asks for confirmation and deletes the family record on the server
	 *
	 * @param familyDetailID ID of the family record
	 * @param empID          ID of the employee
	 */
	public void deleteFamilyInfo(final String familyDetailID, final String empID) {
		/*
		 * It will show progress Dialog
		 */
		showDialog();
		alertDialogManager.showDialog(getResources().getString(R.string.delete_confirmation_title),
				getResources().getString(R.string.delete_confirmation_family_msg),
				true, new ICustomClickListener() {
					@Override
					public void onClick() {
						/*
						This is StringRequest for delete record from server
						 */
						StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.GET, ApplicationURLs.DELETE_FAMILY_INFO, new com.android.volley.Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								dismissDialog();
								boolean isSuccess = false;
								String message = FamilyInfoActivity.this.getResources().getString(R.string.record_save_status_fail);
								if (response != null)
								{
									try
									{
										// The server answers with an array. Its first object holds
										// either "Error", or "State" together with "Res". An empty
										// array keeps the default failure message.
										JSONArray jsonArray = new JSONArray(response);
										if (jsonArray.length() > 0)
										{
											JSONObject jsonObject = jsonArray.getJSONObject(0);
											if (!jsonObject.has("Error"))
											{
												if (jsonObject.getBoolean("State"))
												{
													isSuccess = true;
													message = jsonObject.getString("Res");
												} else
												{
													message = jsonObject.getString("Res");
												}
											} else
											{
												message = jsonObject.getString("Error");
											}
										}
									} catch (JSONException e)
									{
										// The parser's own message is shown to the user in place
										// of the server text.
										message = e.getMessage();
									}
								}
								if (isSuccess)
								{
									alertDialogManager.showDialog(getResources().getString(R.string.record_save_status_title),
											message, false, new ICustomClickListener() {
												@Override
												public void onClick() {
													dismissDialog();
													// Only a confirmed delete reloads the list.
													getEmployeeFamilyDetail();

												}
											}, null);
								} else
								{
									alertDialogManager.showDialog(getResources().getString(R.string.record_save_status_title),
											message, false, new ICustomClickListener() {
												@Override
												public void onClick() {
													dismissDialog();
												}
											}, null);
								}
							}
						}, new com.android.volley.Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								dismissDialog();
								alertDialogManager.showDialog(getResources().getString(R.string.record_save_status_title),
										getResources().getString(R.string.record_save_status_fail), false, null, null);
							}
						}) {
							@Override
							public Map<String, String> getHeaders() throws AuthFailureError {
								Map<String, String> params = new HashMap<>();
								params.put("Token", ApplicationConfiguration.GetToken());
								params.put("EmpFamilyDetailID", familyDetailID);
								params.put("EmpID", empID);
								return params;
							}
						};
						// Adding request to request queue
						Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);
					}
				}, new ICustomClickListener() {
					@Override
					public void onClick() {
						/*If user touch Cancel Button then directly call dismissDialog()*/
						dismissDialog();
					}
				}
		);
	}

	/**
	 * This function is handling with displaying Progress Dialog
	 */
	public void showDialog() {
		// Nothing is shown while the screen is not in front. A dialog can't be shown for a screen
		// the user has left.
		if (this.isActivityOnFront)
		{
			pDialog = ProgressDialogManager.getInstance().progressDialog(FamilyInfoActivity.this);
			pDialog.show();
		}
	}

	/**
	 * This function is handling with cancelling Progress Dialog
	 */
	public void dismissDialog() {
		// A reply that comes while the user is away dismisses it too.
		if (pDialog != null && pDialog.isShowing())
		{
			pDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// This leaves the screen directly, without the default back handling.
		finish();
	}

	/**
	 * Relation and state are sent as codes looked up from the names shown in the spinners. An
	 * unmatched name is sent as "".
	 */
	public void saveFamilyInfo() {
		showDialog();
		final String empID = spManager.getCandidateID();
		final String relative_name = edit_text_name.getText().toString().trim();
		final String relation = matchValueFromHashmap(hashMapRelation, spinner_relation.getSelectedItem().toString());
		final String dob = edit_text_dob.getText().toString().trim();
		final String residing_with_employee = spinner_residing_with_employee.getSelectedItem().toString();
		final String address = edit_text_address.getText().toString().trim();
		final String district = edit_text_district.getText().toString().trim();
		final String state_code = matchKeyFromHashmap(hashMapState, spinner_state.getSelectedItem().toString());
		final String isNominee;
		// The nominee flag is sent as "1" or "0", while the server returns it as text that
		// setRecordInFields compares with "YES".
		if (checkbox_nominee.isChecked())
		{
			isNominee = "1";
		} else
		{
			isNominee = "0";
		}
		final String percentage;
		// The empty check runs before trimming, so text made only of spaces is sent as "". Empty
		// text is sent as "0".
		if (edit_text_percentage.getText().toString().isEmpty())
		{
			percentage = "0";
		} else
		{
			percentage = edit_text_percentage.getText().toString().trim(); //edit_text_percentage
		}
		final String aadharnumber;
		// An empty Aadhaar field is sent as "", never as null.
		if (edit_text_aadhar_number.getText().toString().isEmpty())
		{
			aadharnumber = "";
		} else
		{
			aadharnumber = edit_text_aadhar_number.getText().toString().trim(); //edit_text_aadhar_number
		}
		StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, ApplicationURLs.SAVE_FAMILY_INFO, new com.android.volley.Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissDialog();
				boolean isSuccess = false;
				String message = FamilyInfoActivity.this.getResources().getString(R.string.record_save_status_fail);
				if (response != null)
				{
					try
					{
						JSONArray jsonArray = new JSONArray(response);
						if (jsonArray.length() > 0)
						{
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							if (!jsonObject.has("Error"))
							{
								if (jsonObject.getBoolean("State"))
								{
									isSuccess = true;
									message = jsonObject.getString("Res");
								} else
								{
									message = jsonObject.getString("Res");
								}
							} else
							{
								message = jsonObject.getString("Error");
							}
						}
					} catch (JSONException e)
					{
						message = e.getMessage();
					}
				}
				if (isSuccess)
				{

					alertDialogManager.showDialog(getResources().getString(R.string.record_save_status_title),
							message, false, new ICustomClickListener() {
						@Override
						public void onClick() {
							/*
							it clears form and get the record from server and reset that record in Adapter
							 */
							clearForm();
							getEmployeeFamilyDetail();
						}
					},
							null
					);
				} else
				{
					// On failure the form keeps its values, so the user can correct them and save
					// again.
					alertDialogManager.showDialog(getResources().getString(R.string.record_save_status_title),
							message, false, new ICustomClickListener() {
								@Override
								public void onClick() {
								}
							},
							null
					);
				}
			}
		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				alertDialogManager.showDialog(getResources().getString(R.string.record_save_status_title),
						getResources().getString(R.string.record_save_status_fail), false, null, null);
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				// "0" asks the server for a new record. Any other value is the ID of the record
				// being edited.
				params.put("EMPLOYEE_FAMILY_DETAIL_ID", employeeFamilyDetailID);
				params.put("EMP_ID", empID);
				params.put("NAME", relative_name);  //name
				params.put("RELATION", relation);  //relation
				params.put("DOB", dob);
				params.put("IS_RESIDING_WITH_EMP", residing_with_employee); //isResidingWithEmp

				params.put("ADDRESS", address); //address
				params.put("DISTRICT", district);  //district
				params.put("STATE_CODE", state_code);  //state_code

				params.put("IS_NOMINEE", isNominee);  //isnominee
				params.put("PERCENTAGE", percentage);  //percentage

				params.put("AADHARCARDNUMBER", aadharnumber);  //aadhar number
				return params;
			}
		};
		// Adding request to request queue
		Application.getInstance().addToRequestQueue(stringRequest, tag_string_req);
	}


	/**
	 * Clear Family Info Form
	 */
	public void clearForm() {
		// Resetting the ID makes the next save create a record instead of updating the last one
		// edited.
		employeeFamilyDetailID = "0";
		edit_text_name.getText().clear();
		spinner_relation.setSelection(0);
		edit_text_dob.getText().clear();
		spinner_residing_with_employee.setSelection(0);
		edit_text_address.getText().clear();
		edit_text_district.getText().clear();
		spinner_state.setSelection(0);
		checkbox_nominee.setChecked(false);
		// The percentage field is hidden and disabled to match the unchecked nominee box.
		edit_text_percentage.setEnabled(false);
		edit_text_percentage.setVisibility(View.GONE);
		edit_text_percentage.getText().clear();
	}

	/**
	 * In short: checks whether the date lies more than 18 years back.
	 *
	 * @param date you can pass like this "21-Jun-2015"
	 * @return true when the date is more than 18 years ago, otherwise (or when it can't be parsed) false
	 */
	public static boolean getDateDifference(String date) {
		// The pattern expects input such as "21-Jun-2015". Locale.ENGLISH makes the month
		// abbreviation parse the same way whatever the device language is.
		SimpleDateFormat myFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
		boolean year18;
		try
		{
			Date date1 = myFormat.parse(date);
			Calendar c2 = Calendar.getInstance();
			c2.add(Calendar.YEAR, -18);
			// The parsed date is at midnight, but the cutoff keeps the current time of day. So a
			// date exactly 18 years back to the day counts as true at any moment after midnight.
			year18 = date1.before(c2.getTime());
		} catch (Exception e)
		{
			Log.d("", "");
			// Unparseable text and a null argument both end up here, so the method never throws
			// and answers false.
			year18 = false; // if any exception occur during parse date
		}
		return year18;
	}
}
