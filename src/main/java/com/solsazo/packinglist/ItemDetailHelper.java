/*
 * Builds and fills the two item dialogs of a packing list: a full detail editor that adds a new
 * item to a category or edits the selected one, and a small plus/minus quantity editor. A caller
 * first picks the target with one of the setData overloads, then creates a dialog with
 * getItemDetail or createQuantityEditDialog. It then fills the dialog's fields with
 * prepareItemDetail or prepareQuantityEditDialog before showing it. The OK handlers read the
 * fields back, validate them, write into the static selectedItem or the category, and save the
 * whole checklist through DataHelper. While the detail dialog is open, a key listener keeps total
 * and per-unit weights in step with the quantity.
 */
package com.solsazo.packinglist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.solsazo.common.ApplicationUtility;

import java.util.ArrayList;

/**
 * The dialog listeners read the selection fields when they fire, not when they are created, so a
 * setData call made after creating a dialog still decides what its OK button changes.
 */
public class ItemDetailHelper {

	/**
	 * Static, so every instance of this helper reads and writes the same item; the edit branch of
	 * the detail dialog, the prepare step and both quantity dialog methods all use it.
	 */
	public static Item selectedItem;
	private Category selectedCategory;
	/**
	 * Insert position for a new item. As an int field it starts at 0, so unless setData(Category,
	 * int) supplied a negative value, new items are inserted at this index rather than appended.
	 */
	private int selectedItemIndex;
	private Context context;
	private ApplicationUtility applicationUtility;
	private DataHelper dataHelper;
	/**
	 * Edits go into selectedCategory or selectedItem and are persisted only by saving this list by
	 * its name, so those objects are expected to belong to it.
	 */
	private Checklist list;

	public ItemDetailHelper(Context context, DataHelper dataHelper, Checklist currentlist) {
		this.context = context;
		this.applicationUtility = new ApplicationUtility(context);
		this.dataHelper = dataHelper;
		this.list = currentlist;
	}

	/**
	 * Used for editing: sets the shared selectedItem but leaves selectedItemIndex at its previous
	 * value.
	 */
	public void setData(Category currentCategory, Item currentItem) {
		this.selectedCategory = currentCategory;
		ItemDetailHelper.selectedItem = currentItem;
	}

	/**
	 * Used for adding: sets where a new item goes in the category's list and leaves selectedItem
	 * untouched.
	 */
	public void setData(Category currentCategory, int currentItemIndex) {
		this.selectedCategory = currentCategory;
		this.selectedItemIndex = currentItemIndex;
	}

	/**
	 * Inflates item_detail into an untitled AlertDialog and attaches the OK and Cancel handlers.
	 * isNew is fixed here for the dialog's lifetime and chooses whether OK creates an item or
	 * overwrites selectedItem. The fields are filled only by prepareItemDetail.
	 */
	public Dialog getItemDetail(boolean isNew) {
		LayoutInflater liItem = LayoutInflater.from(context);
		View itemDetailView = liItem.inflate(R.layout.item_detail, null);

		AlertDialog.Builder itemDetailBuilder = new AlertDialog.Builder(
				context);
		itemDetailBuilder.setView(itemDetailView);

		AlertDialog itemDetail = itemDetailBuilder.create();
		// A window feature must be requested before the dialog's content is installed, which is
		// why this comes right after create and before the dialog is shown.
		itemDetail.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// ADJUST_RESIZE shrinks the dialog window when the soft keyboard opens, so the lower
		// fields stay reachable instead of lying behind the keyboard.
		itemDetail.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		itemDetail.setButton(AlertDialog.BUTTON_POSITIVE, applicationUtility
				.getText(R.string.labelOK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Validate
						AlertDialog itemDetail = (AlertDialog) dialog;
						EditText etName = (EditText) itemDetail
								.findViewById(R.id.itemEditText);

						// Check if the name field is filled
						if (etName.getText().toString().equals("")) {
							return;
						}
						EditText etQuantity = (EditText) itemDetail
								.findViewById(R.id.quantityEditText);
						// Each number goes through ApplicationUtility together with a field label.
						// Any negative result ends the handler without saving, so this handler
						// never stores a negative quantity or weight.
						int quantity = applicationUtility.parseInt(
								applicationUtility
										.getText(R.string.labelQuantity),
								etQuantity.getText().toString(), 1);
						if (quantity < 0) {
							return;
						}
						EditText etNote = (EditText) itemDetail
								.findViewById(R.id.noteEditText);
						EditText etWeight;
						String labelWeight = applicationUtility
								.getText(R.string.labelWeight);

						// All three weight fields are read and stored whether or not
						// prepareItemDetail hid their row. The hidden unit keeps the value it was
						// given when the dialog was prepared or last recalculated.
						etWeight = (EditText) itemDetail
								.findViewById(R.id.weightInPoundsEditText);
						double weightInPounds = applicationUtility
								.parseDouble(labelWeight, etWeight.getText()
										.toString(), 0);
						if (weightInPounds < 0) {
							return;
						}

						etWeight = (EditText) itemDetail
								.findViewById(R.id.weightInOuncesEditText);
						double weightInOunces = applicationUtility
								.parseDouble(labelWeight, etWeight.getText()
										.toString(), 0);
						if (weightInOunces < 0) {
							return;
						}

						etWeight = (EditText) itemDetail
								.findViewById(R.id.weightInGramsEditText);
						double weightInGrams = applicationUtility.parseDouble(
								labelWeight, etWeight.getText().toString(), 0);
						if (weightInGrams < 0) {
							return;
						}

						Spinner locationSpinner = (Spinner) itemDetail
								.findViewById(R.id.locationSpinner);
						Spinner luggageSpinner = (Spinner) itemDetail
								.findViewById(R.id.luggageSpinner);
						CheckBox activeCheckbox = (CheckBox) itemDetail
								.findViewById(R.id.activeCheckBox);

						if (isNew) { // Save the newly added item in the list
							Item newItem = new Item();
							newItem.setName(etName.getText().toString());
							newItem.setNote(etNote.getText().toString());
							newItem.setQuantity(quantity);
							newItem.setWeightInGrams(weightInGrams);
							newItem.setWeightInOunces(weightInOunces);
							newItem.setWeightInPounds(weightInPounds);
							newItem.setActive(activeCheckbox.isChecked());
							// The spinner position indexes straight into the application's
							// locations list, which relies on the spinner adapter listing
							// attributes in the same order as getLocations; the same holds for
							// luggage below.
							newItem.setLocation((Location) PackingListApplication
									.getLocations().get(
											locationSpinner
													.getSelectedItemPosition()));
							newItem.setLuggage((Luggage) PackingListApplication
									.getLuggages().get(
											luggageSpinner
													.getSelectedItemPosition()));
							// With no selected category the new item is built but never added, and
							// the list is still saved below.
							if (selectedCategory != null) {

								if (selectedCategory.getItems() == null) {
									selectedCategory.setItems(new ArrayList<Item>());
								}

								// A duplicate name shows the alert and drops the new item before
								// the category name is copied onto it.
								boolean result = checkForDuplicateItem(
										selectedCategory, newItem, true);

								if (result) {
									return;
								}

								newItem.setCategory(selectedCategory.getName());

								// Example: with index 2 and items [a, b, c], the new item lands
								// between b and c; a negative index appends it at the end.
								if (selectedItemIndex >= 0) {
									selectedCategory.getItems().add(
											selectedItemIndex, newItem);
								} else {
									selectedCategory.getItems().add(newItem);
								}
							}
						} else { // Save the changes to the existing item
							// Edits are written into the shared selectedItem in place; nothing is
							// added to or removed from a category in this branch.
							if (selectedItem == null) {
								return; // No item to save
							}

							selectedItem.setName(etName.getText().toString());
							selectedItem.setNote(etNote.getText().toString());
							selectedItem.setQuantity(quantity);
							selectedItem.setWeightInGrams(weightInGrams);
							selectedItem.setWeightInOunces(weightInOunces);
							selectedItem.setWeightInPounds(weightInPounds);
							selectedItem.setActive(activeCheckbox.isChecked());
							selectedItem.setLocation((Location) PackingListApplication
									.getLocations().get(
											locationSpinner
													.getSelectedItemPosition()));
							selectedItem.setLuggage((Luggage) PackingListApplication
									.getLuggages().get(
											luggageSpinner
													.getSelectedItemPosition()));
						}

						// Save changes
						dataHelper.saveList(list.getName(), list, true, true);

						// The cast requires the context given to the constructor to be an
						// Activity; the keyboard is hidden on both OK and Cancel.
						applicationUtility
								.hideSoftKeyboardForced((Activity) context);
					}

				});

		itemDetail.setButton(AlertDialog.BUTTON_NEGATIVE, applicationUtility
				.getText(R.string.labelCancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						applicationUtility
								.hideSoftKeyboardForced((Activity) context);
					}
				});
		return itemDetail;

	}

	/**
	 * Fills the dialog from getItemDetail before each showing. It picks which weight units to show
	 * and sets fresh spinner adapters. It then loads either blank defaults or selectedItem's
	 * values and wires the listeners that keep the weights consistent.
	 */
	public void prepareItemDetail(Dialog dialog, boolean isNew) {
		AlertDialog itemDetail = (AlertDialog) dialog;

		LinearLayout weightInPoundsLinearLayout = (LinearLayout) itemDetail
				.findViewById(R.id.weightInPoundsLinearLayout);
		LinearLayout weightInGramsLinearLayout = (LinearLayout) itemDetail
				.findViewById(R.id.weightInGramsLinearLayout);

		SharedPreferences prefs = applicationUtility.getPreferences();
		// WEIGHT_OPTION defaults to true, which shows the pounds and ounces row and hides grams;
		// false shows only grams.
		Boolean weightOption = prefs.getBoolean(Preferences.WEIGHT_OPTION,
				true);

		if (weightOption) {
			weightInPoundsLinearLayout.setVisibility(View.VISIBLE);
			weightInGramsLinearLayout.setVisibility(View.GONE);
		} else {
			weightInPoundsLinearLayout.setVisibility(View.GONE);
			weightInGramsLinearLayout.setVisibility(View.VISIBLE);
		}

		EditText etName = (EditText) itemDetail.findViewById(R.id.itemEditText);
		final EditText etQuantity = (EditText) itemDetail
				.findViewById(R.id.quantityEditText);
		EditText etNote = (EditText) itemDetail.findViewById(R.id.noteEditText);

		final EditText etWeightInGrams = (EditText) itemDetail
				.findViewById(R.id.weightInGramsEditText);
		final EditText etWeightInPounds = (EditText) itemDetail
				.findViewById(R.id.weightInPoundsEditText);
		final EditText etWeightInOunces = (EditText) itemDetail
				.findViewById(R.id.weightInOuncesEditText);

		final EditText etUnitWeightInGrams = (EditText) itemDetail
				.findViewById(R.id.unitWeightInGramsEditText);
		final EditText etUnitWeightInPounds = (EditText) itemDetail
				.findViewById(R.id.unitWeightInPoundsEditText);
		final EditText etUnitWeightInOunces = (EditText) itemDetail
				.findViewById(R.id.unitWeightInOuncesEditText);

		Spinner locationSpinner = (Spinner) itemDetail
				.findViewById(R.id.locationSpinner);
		Spinner luggageSpinner = (Spinner) itemDetail
				.findViewById(R.id.luggageSpinner);
		// New adapters are set on every prepare, so the spinners list the attributes as they are
		// at that moment.
		locationSpinner
				.setAdapter(PackingListApplication.getAttributeSpinnerAdapter(
						context, Attribute.ATTRIBUTE_LOCATION));
		luggageSpinner
				.setAdapter(PackingListApplication.getAttributeSpinnerAdapter(
						context, Attribute.ATTRIBUTE_LUGGAGE));

		CheckBox activeCheckbox = (CheckBox) itemDetail
				.findViewById(R.id.activeCheckBox);

		// Capitalising each word is only switched on here; when the preference is off, the name
		// field keeps the input type it already has.
		if (prefs.getBoolean(Preferences.CAP_WORDS, false) == true) {
			etName.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		}

		if (isNew) { // Set empty values for a new item
			etName.setText("");
			// A new item starts at quantity 1, with all weights at 0, and is active.
			etQuantity.setText("1");
			etNote.setText("");
			etWeightInGrams.setText("0");
			etWeightInPounds.setText("0");
			etWeightInOunces.setText("0");
			etUnitWeightInGrams.setText("0");
			etUnitWeightInPounds.setText("0");
			etUnitWeightInOunces.setText("0");
			activeCheckbox.setChecked(true);

			// The location named OTHER is preselected when it exists; otherwise the spinner keeps
			// its current selection.
			if (PackingListApplication.getLocation("OTHER") != null) {
				locationSpinner.setSelection(DataHelper.getAttributePosition(
						PackingListApplication.getLocations(),
						PackingListApplication.getLocation("OTHER")));
			}
		} else { // Set the values for an existing item
			// With no selected item, the fields keep whatever an earlier showing left, and neither
			// the focus request nor the listeners below are applied on this call.
			if (selectedItem == null) {
				return;
			} // No item is selected to bind the data.
			etName.setText(selectedItem.getName());
			etQuantity.setText(Integer.toString(selectedItem.getQuantity()));
			etNote.setText(selectedItem.getNote());

			etWeightInGrams.setText(applicationUtility.DECIMAL_FORMAT.format(selectedItem.getWeightInGrams()));
			etWeightInPounds.setText(applicationUtility.DECIMAL_FORMAT.format(selectedItem.getWeightInPounds()));
			etWeightInOunces.setText(applicationUtility.DECIMAL_FORMAT.format(selectedItem.getWeightInOunces()));
			
			// Unit weights are derived, not stored: for example, 500 g at quantity 2 shows 250 g
			// per unit. At quantity 0 the unit fields are left unchanged rather than dividing by
			// zero.
			if (selectedItem.getQuantity() > 0) {
				etUnitWeightInGrams.setText(applicationUtility.DECIMAL_FORMAT.format(selectedItem.getWeightInGrams()
								/ (double) selectedItem.getQuantity()));
				Weight unitWeight = selectedItem.getUnitWeightInPounds(); // The total weight is divided over total number of items to calculate the per unit weight in pounds and ounces
				etUnitWeightInPounds.setText(applicationUtility.DECIMAL_FORMAT.format(unitWeight.getWeightInPounds()));
				etUnitWeightInOunces.setText(applicationUtility.DECIMAL_FORMAT.format(unitWeight.getWeightInOunces()));
			}

			// A missing location or luggage selects the first entry of its spinner.
			if (selectedItem.getLocation() == null) {
				locationSpinner.setSelection(0);
			} else {
				locationSpinner.setSelection(DataHelper.getAttributePosition(PackingListApplication.getLocations(), selectedItem.getLocation()));
			}

			if (selectedItem.getLuggage() == null) {
				luggageSpinner.setSelection(0);
			} else {
				luggageSpinner.setSelection(DataHelper.getAttributePosition(PackingListApplication.getLuggages(), selectedItem.getLuggage()));
			}

			activeCheckbox.setChecked(selectedItem.isActive());
		}
		
		etName.requestFocus();

		// One listener serves all seven numeric fields and tells which one changed by its view id.
		// It returns false so the EditText still handles the key. Because it does not check the
		// event's action, it runs on both press and release, and the release pass sees the text
		// the key produced.
		android.view.View.OnKeyListener onKeyListener = new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// An empty field is skipped, so clearing a field does not overwrite the others.
				if (((EditText) v).getText().toString().equalsIgnoreCase("")) {
					return false;
				}

				double weightInPounds = 0;
				double weightInOunces = 0;
				double weightInGrams = 0;
				
				double unitWeightInPounds = 0;
				double unitWeightInOunces = 0;
				double unitWeightInGrams = 0;
				
				String labelWeight = applicationUtility.getText(R.string.labelWeight);

				// A negative quantity stops the recalculation and leaves every field as typed.
				int quantity = applicationUtility.parseInt(applicationUtility.getText(R.string.labelQuantity), etQuantity.getText().toString(), 1);
				if (quantity < 0) {
					return false;
				}			
				
				// Editing the quantity or a unit weight recomputes the totals from the unit
				// weights; editing a total recomputes the unit weights from the totals.
				if(v.getId() == R.id.quantityEditText || 
						v.getId() == R.id.unitWeightInPoundsEditText || 
						v.getId() == R.id.unitWeightInOuncesEditText || 
						v.getId() == R.id.unitWeightInGramsEditText){
					
					unitWeightInPounds = applicationUtility.parseDouble(labelWeight, etUnitWeightInPounds.getText().toString(), 0);
					if (unitWeightInPounds < 0) {
						return false;
					}
					unitWeightInOunces = applicationUtility.parseDouble(labelWeight, etUnitWeightInOunces.getText().toString(), 0);
					if (unitWeightInOunces < 0) {
						return false;
					}
					unitWeightInGrams = applicationUtility.parseDouble(labelWeight, etUnitWeightInGrams.getText().toString(), 0);
					if (unitWeightInGrams < 0) {
						return false;
					}
					
					// Recalculate the total weight from the unit weight
					if(unitWeightInPounds > 0 || unitWeightInOunces > 0){
						// Pound and ounce totals are only rewritten when a unit weight in those
						// units is set, so an item weighed only in grams keeps its pound and ounce
						// totals.
						Weight totalWeight = Item.getTotalWeight(unitWeightInPounds, unitWeightInOunces, quantity);
						
						etWeightInPounds.setText(applicationUtility.DECIMAL_FORMAT.format(totalWeight.getWeightInPounds()));
						etWeightInOunces.setText(applicationUtility.DECIMAL_FORMAT.format(totalWeight.getWeightInOunces()));
					}
					
					// Example: 250 g per unit at quantity 4 writes 1000 g as the total.
					if(unitWeightInGrams > 0){					
						etWeightInGrams.setText(applicationUtility.DECIMAL_FORMAT.format(unitWeightInGrams * quantity));
					}							
				} else{
					weightInPounds = applicationUtility.parseDouble(labelWeight, etWeightInPounds.getText().toString(), 0);
					if (weightInPounds < 0) {
						return false;
					}
					weightInOunces = applicationUtility.parseDouble(labelWeight, etWeightInOunces.getText().toString(), 0);
					if (weightInOunces < 0) {
						return false;
					}
					weightInGrams = applicationUtility.parseDouble(labelWeight, etWeightInGrams.getText().toString(), 0);
					if (weightInGrams < 0) {
						return false;
					}

					// Divide the weight in grams over the number of items; with no items the unit
					// weight is 0, as getUnitWeightInPounds gives below.
					double weightInGramsPerItem = quantity > 0 ? weightInGrams / (double) quantity : 0;
					
					etUnitWeightInGrams.setText(applicationUtility.DECIMAL_FORMAT.format(weightInGramsPerItem));
					
					Weight unitWeight = Item.getUnitWeightInPounds(weightInPounds, weightInOunces, quantity);
					
					etUnitWeightInPounds.setText(applicationUtility.DECIMAL_FORMAT.format(unitWeight.getWeightInPounds()));
					etUnitWeightInOunces.setText(applicationUtility.DECIMAL_FORMAT.format(unitWeight.getWeightInOunces()));
				}
				

				return false;

			}
		};

		// The listeners are attached again on each prepare, and each call replaces the listener
		// set before.
		etQuantity.setOnKeyListener(onKeyListener);
		etWeightInGrams.setOnKeyListener(onKeyListener);
		etWeightInOunces.setOnKeyListener(onKeyListener);
		etWeightInPounds.setOnKeyListener(onKeyListener);
		etUnitWeightInGrams.setOnKeyListener(onKeyListener);
		etUnitWeightInPounds.setOnKeyListener(onKeyListener);
		etUnitWeightInOunces.setOnKeyListener(onKeyListener);
		
		// On Jelly Bean, hide the soft keyboard when a spinner is touched
		if(ApplicationUtility.isAndroidJellyBean()){
			// The touch listener returns false so the spinner still opens after the keyboard is
			// hidden; the quantity field's window token serves because it belongs to the same
			// dialog window.
			View.OnTouchListener onTouchListener = new View.OnTouchListener() {				
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {					
					 applicationUtility.hideSoftKeyboard(etQuantity.getWindowToken());
					 return false;
				}
			};

			locationSpinner.setOnTouchListener(onTouchListener);
			luggageSpinner.setOnTouchListener(onTouchListener);
		}
	}

	/**
	 * Builds the quantity dialog for selectedItem. The plus and minus buttons change only the
	 * number in the text field, and OK writes it to the item, rescales its weights and saves the
	 * list. prepareQuantityEditDialog loads the current quantity before each showing.
	 */
	public AlertDialog createQuantityEditDialog() {
		LayoutInflater li = LayoutInflater.from(context);
		View editView = li.inflate(R.layout.quantity_edit, null);

		AlertDialog.Builder editViewBuilder = new AlertDialog.Builder(context);
		editViewBuilder.setView(editView);

		final AlertDialog quantityEditDialog = editViewBuilder.create();

		// The title is set here only if an item is already selected; prepareQuantityEditDialog
		// sets it again for later showings.
		if (selectedItem != null) {
			quantityEditDialog.setTitle(selectedItem.getName());
		}

		final EditText quantityEditText = (EditText) editView
				.findViewById(R.id.editTextQuantity);
		ImageButton plusButton = (ImageButton) editView
				.findViewById(R.id.imageButtonPlus);
		ImageButton minusButton = (ImageButton) editView
				.findViewById(R.id.imageButtonMinus);

		plusButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Example: "3" becomes "4"; a negative parse result resets the field to 0 instead
				// of counting up from it.
				int quantity = applicationUtility.parseInt(applicationUtility
						.getText(R.string.labelQuantity), quantityEditText
						.getText().toString(), 1);
				if (quantity < 0) {
					quantityEditText.setText("0");
					return;
				}

				quantity++;

				quantityEditText.setText(Integer.toString(quantity));

			}
		});

		minusButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				int quantity = applicationUtility.parseInt(applicationUtility
						.getText(R.string.labelQuantity), quantityEditText
						.getText().toString(), 1);
				// Example: "1" becomes "0"; at 0 or below the field is set to 0, so this button
				// never takes the count below zero.
				if (quantity <= 0) {
					quantityEditText.setText("0");
					return;
				}

				quantity--;

				quantityEditText.setText(Integer.toString(quantity));

			}
		});

		quantityEditDialog.setButton(AlertDialog.BUTTON_POSITIVE, applicationUtility
				.getText(R.string.labelOK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Requires selectedItem to be set when OK is pressed; a negative quantity
						// ends the handler without changing the item.
						int quantity = applicationUtility.parseInt(
								applicationUtility
										.getText(R.string.labelQuantity),
								quantityEditText.getText().toString(), 1);
						if (quantity < 0) {
							return;
						}

						// Grams scale in proportion to the new quantity. For example, 300 g at
						// quantity 3 becomes 300 * 5 / 3 = 500 g at quantity 5. If the grams, the
						// old or the new quantity is 0, the grams stay unchanged, so a quantity
						// of 0 keeps the weight for when the quantity is raised again.
						if (selectedItem.getWeightInGrams() > 0
								&& selectedItem.getQuantity() > 0 && quantity > 0) {
							selectedItem
									.setWeightInGrams((selectedItem
											.getWeightInGrams() * (double) quantity)
											/ (double) selectedItem
													.getQuantity());
						}

						// Pounds and ounces are rebuilt from the per-unit weight times the new
						// quantity, not scaled directly, and likewise stay unchanged when the old
						// or the new quantity is 0.
						if ((selectedItem.getWeightInPounds() > 0
								|| selectedItem.getWeightInOunces() > 0)
								&& selectedItem.getQuantity() > 0 && quantity > 0) {
							Weight unitWeight = selectedItem
									.getUnitWeightInPounds();
							Weight totalWeight = Item.getTotalWeight(unitWeight
									.getWeightInPounds(), unitWeight
									.getWeightInOunces(), quantity);

							selectedItem.setWeightInPounds(totalWeight
									.getWeightInPounds());
							selectedItem.setWeightInOunces(totalWeight
									.getWeightInOunces());
						}

						// The quantity is set only after both rescaling steps, since they divide
						// by the old quantity still held in the item.
						selectedItem.setQuantity(quantity);

						// Save changes
						dataHelper.saveList(list.getName(), list);

						quantityEditDialog.dismiss();
					}
				});

		quantityEditDialog.setButton(AlertDialog.BUTTON_NEGATIVE, applicationUtility
				.getText(R.string.labelCancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						quantityEditDialog.dismiss();

					}
				});

		return quantityEditDialog;
	}

	/**
	 * Refreshes the title and the quantity field from selectedItem before each showing; with no
	 * item selected, the dialog keeps its previous contents.
	 */
	public void prepareQuantityEditDialog(Dialog dialog) {
		if (selectedItem != null) {
			dialog.setTitle(selectedItem.getName());
			EditText quantityEditText = (EditText) dialog
					.findViewById(R.id.editTextQuantity);

			quantityEditText.setText(Integer.toString(selectedItem
					.getQuantity()));
		}
	}

	/**
	 * Compares trimmed names without regard to case, so " Socks " matches "socks", and returns on
	 * the first match after showing the duplicate alert if asked. The category's item list must
	 * not be null, which is why getItemDetail creates it first.
	 */
	public boolean checkForDuplicateItem(Category category, Item newItem,
			boolean showAlert) {
		for (Item item : category.getItems()) {
			if (item.getName().trim()
					.equalsIgnoreCase(newItem.getName().trim())) {
				if (showAlert) {
					applicationUtility
							.showAlertDialog(R.string.messageDuplicateItem);
				}
				return true;
			}
		}

		return false;
	}
}
