/*
 * Binds a Checklist to an Android expandable list, with each category as a group row and each of
 * its items as a child row, both looked up by position in the list's categories. Every bind reads
 * the app's shared preferences and the global mass-change flag in PackingListApplication to decide
 * which widgets show and which colours apply. Tapping an item's check box flips either its
 * selection (mass-change mode) or its packed state; a packed-state change strikes the text
 * through, tracks the item in checkedItems, and saves the whole list through DataHelper. Group
 * rows recount their items on each bind and store the result as the category's checked flag.
 */
package com.solsazo.packinglist;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsazo.common.ApplicationUtility;

import java.util.ArrayList;

public class CategoryItemAdapter extends BaseExpandableListAdapter
{
	/**
	 * Used to inflate rows and read resources. The quantity-edit click casts it to PackingList, so
	 * that icon only works when the adapter was built with that activity.
	 */
	protected Context				 context;
	private Checklist				 list;
	protected ApplicationUtility	 applicationUtility;
	protected DataHelper			 dataHelper;
	/**
	 * Items checked through this adapter's check boxes, in the order they were checked. It is null
	 * until the first check, and unchecking an item removes it again.
	 */
	public ArrayList<Item>			 checkedItems;
	/**
	 * Both theme flags are read once in the constructor, so rows that use them ignore later theme
	 * changes until a new adapter is built.
	 */
	protected boolean				 customTheme;
	protected boolean				 lightTheme;
	/**
	 * Set to true each time an item goes from unchecked to checked. This class never sets it back
	 * to false.
	 */
	public boolean					 justChecked;

	public CategoryItemAdapter(Context context, Checklist list, DataHelper dataHelper)
	{
		this.list = list;
		this.context = context;
		this.dataHelper = dataHelper;
		this.applicationUtility = new ApplicationUtility(context);
		this.customTheme = applicationUtility.isCustomTheme();
		this.lightTheme = applicationUtility.isLightTheme();
	}

	/**
	 * Indexes straight into the category's item list. The list view asks only for children below
	 * getChildrenCount, which is zero when that list is null.
	 */
	public Object getChild(int groupPosition, int childPosition)
	{
		return ((Category)this.getGroup(groupPosition)).getItems().get(childPosition);
	}

	/**
	 * Ids are just positions, consistent with hasStableIds returning false.
	 */
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent)
	{
		final Item item;
		LinearLayout itemView;

		// A recycled convertView keeps the visibility and listeners of the item it showed before,
		// so the branches below reset every widget they use.
		item = (Item)this.getChild(groupPosition, childPosition);

		if (convertView == null)
		{
			itemView = new LinearLayout(context);
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater)context.getSystemService(inflater);
			// attachToRoot is true, so the layout is wrapped in the new LinearLayout; recycled
			// views are therefore cast back to LinearLayout below.
			vi.inflate(R.layout.item, itemView, true);
		}
		else
		{
			itemView = (LinearLayout)convertView;
		}
		LinearLayout itemLinearLayout = (LinearLayout)itemView.findViewById(R.id.itemLinearLayout);
		final TextView itemTextView = (TextView)itemView.findViewById(R.id.itemTextView);
		ImageView locationImageView = (ImageView)itemView.findViewById(R.id.locationImageView);
		TextView locationTextView = (TextView)itemView.findViewById(R.id.locationTextView);
		TextView luggageTextView = (TextView)itemView.findViewById(R.id.luggageTextView);
		TextView weightTextView = (TextView)itemView.findViewById(R.id.weightTextView);
		CheckedTextView itemCheckedTextView = (CheckedTextView)itemView.findViewById(R.id.itemCheckedTextView);
		ImageView draggerImageView = (ImageView)itemView.findViewById(R.id.draggerImageView);
		ImageView infoImageView = (ImageView)itemView.findViewById(R.id.infoImageView);
		ImageView quantityEditImageView = (ImageView)itemView.findViewById(R.id.quantityEditImageView);

		// Runs before the hide check, so colours are reset on every bind, even for rows that end
		// up hidden.
		this.setColorByTheme(item, itemTextView, locationTextView, luggageTextView, itemLinearLayout);

		// A row is hidden only outside mass-change mode, and only when it is checked with
		// hide-checked on, or inactive with show-active-only on. In mass-change mode every item
		// shows so it can be selected.
		if ((PackingListApplication.inMassChangeMode == false) && ((applicationUtility.getPreferences().getBoolean(Preferences.HIDE_CHECKED_ITEMS, false) && item.isChecked()) || (applicationUtility.getPreferences().getBoolean(Preferences.SHOW_ACTIVE_ONLY, false) && item.isActive() == false)))
		{
			// Each child widget is hidden too, which is why the else branch has to switch each one
			// back on when this view is reused.
			itemView.setVisibility(View.GONE);
			itemTextView.setVisibility(View.GONE);
			locationImageView.setVisibility(View.GONE);
			locationTextView.setVisibility(View.GONE);
			luggageTextView.setVisibility(View.GONE);
			weightTextView.setVisibility(View.GONE);
			itemCheckedTextView.setVisibility(View.GONE);
			draggerImageView.setVisibility(View.GONE);
			infoImageView.setVisibility(View.GONE);
			quantityEditImageView.setVisibility(View.GONE);
			itemLinearLayout.setVisibility(View.GONE);
		}
		else
		{
			itemLinearLayout.setVisibility(View.VISIBLE);
			itemView.setVisibility(View.VISIBLE);
			itemTextView.setVisibility(View.VISIBLE);
			locationImageView.setVisibility(View.VISIBLE);
			luggageTextView.setVisibility(View.VISIBLE);
			weightTextView.setVisibility(View.VISIBLE);
			itemCheckedTextView.setVisibility(View.VISIBLE);
			infoImageView.setVisibility(View.VISIBLE);

			// In manual sort mode the drag handle takes the check box's place.
			if (applicationUtility.getPreferences().getBoolean(Preferences.MANUAL_SORT_MODE, false))
			{
				draggerImageView.setImageResource(R.drawable.reorder);
				draggerImageView.setVisibility(View.VISIBLE);
				itemCheckedTextView.setVisibility(View.GONE);
			}
			else
			{
				draggerImageView.setVisibility(View.GONE);
				itemCheckedTextView.setVisibility(View.VISIBLE);
			}

			// Both quantity preferences default to true, so the editor shows unless one is turned
			// off or needPurchaseNoAds is set.
			if (PackingListApplication.needPurchaseNoAds == false && applicationUtility.getPreferences().getBoolean(Preferences.SHOW_QUANTITY, true) && applicationUtility.getPreferences().getBoolean(Preferences.SHOW_QUANTITY_EDIT_ICON, true))
			{
				quantityEditImageView.setVisibility(View.VISIBLE);
			}
			else
			{
				quantityEditImageView.setVisibility(View.GONE);
			}

			if (item.getNote() != null && !item.getNote().equalsIgnoreCase(""))
			{
				infoImageView.setImageResource(R.drawable.info);
				infoImageView.setVisibility(View.VISIBLE);
			}
			else
			{
				infoImageView.setVisibility(View.GONE);
			}

			// The note is checked again at click time because the listener outlives this bind.
			infoImageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					if (item.getNote() != null && !item.getNote().equalsIgnoreCase(""))
					{
						applicationUtility.showPopupWindow(view, item.getName(), item.getNote());
					}
				}
			});

			quantityEditImageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					// The item and its positions are stored before showDialog, so the
					// EDIT_QUANTITY dialog can find what it is editing.
					PackingList packingList = (PackingList)context;

					ItemDetailHelper.selectedItem = item;
					packingList.selectedCategoryPosition = groupPosition;
					packingList.selectedItemPosition = childPosition;
					packingList.showDialog(PackingList.EDIT_QUANTITY);
				}
			});

			// For example, an item named Socks with quantity 3 shows as "Socks (3)" when quantity
			// display is on.
			String itemText = item.getName();

			if (applicationUtility.getPreferences().getBoolean(Preferences.SHOW_QUANTITY, true))
			{
				itemText += " (" + Integer.toString(item.getQuantity()) + ")";
			}

			itemTextView.setText(itemText);

			if (item.isChecked())
			{
				itemTextView.setPaintFlags(itemTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			else
			{
				itemTextView.setPaintFlags(itemTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			}

			if (applicationUtility.getPreferences().getBoolean(Preferences.SHOW_LOCATION, true))
			{
				if (item.getLocation() != null)
				{
					int resID;

					// The icon string is resolved as a drawable name in this app's package.
					// getIdentifier returns 0 when there is no such drawable, which falls through
					// to showing the location's name as text.
					if (item.getLocation().getIcon() == null)
					{
						resID = 0;
					}
					else
					{
						resID = locationImageView.getResources().getIdentifier(item.getLocation().getIcon(), "drawable", context.getPackageName());
					}

					if (resID > 0 && applicationUtility.getPreferences().getBoolean(Preferences.SHOW_LOCATION_ICON, true))
					{
						locationImageView.setImageResource(resID);
						locationTextView.setVisibility(View.GONE);
					}
					else
					{
						// Clearing the image keeps a recycled row from showing the previous item's
						// icon.
						locationImageView.setImageResource(0);
						locationTextView.setText(item.getLocation().getName());
						locationTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					locationImageView.setImageResource(0);
					locationTextView.setVisibility(View.GONE);
				}
			}
			else
			{
				locationImageView.setVisibility(View.GONE);
				locationTextView.setVisibility(View.GONE);
			}

			// A luggage with an empty name is treated the same as no luggage.
			if (item.getLuggage() != null && !item.getLuggage().getName().equalsIgnoreCase(""))
			{
				luggageTextView.setText(item.getLuggage().getName());
				luggageTextView.setVisibility(View.VISIBLE);
			}
			else
			{
				luggageTextView.setText("");
				luggageTextView.setVisibility(View.GONE);
			}

			if (applicationUtility.getPreferences().getBoolean(Preferences.SHOW_WEIGHT, true))
			{
				// The WEIGHT_OPTION preference is passed to getWeightText to choose how weight is
				// shown. An empty result hides the weight field.
				String weightText = item.getWeightText(applicationUtility.getPreferences().getBoolean(Preferences.WEIGHT_OPTION, true));

				if (weightText.equalsIgnoreCase(""))
				{
					weightTextView.setVisibility(View.GONE);
				}
				else
				{
					weightTextView.setVisibility(View.VISIBLE);
					weightTextView.setText(weightText);
				}
			}
			else
			{
				weightTextView.setVisibility(View.GONE);
			}

			// In mass-change mode the box shows the selection, otherwise it shows the packed
			// state.
			itemCheckedTextView.setChecked(PackingListApplication.inMassChangeMode ? item.isSelected() : item.isChecked());
			itemCheckedTextView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					CheckedTextView ctv = (CheckedTextView)v;
					// The box is toggled first so it shows the new state at once; checkItem then
					// flips the model to match.
					ctv.toggle();
					CategoryItemAdapter.this.checkItem(item, itemTextView, ctv);
				}
			});
		}
		// This runs for hidden rows as well. In mass-change mode it removes any strike-through set
		// above, because crossOffItem never strikes in that mode.
		this.crossOffItem(item, itemTextView);

		return itemView;
	}

	/**
	 * A null item list counts as zero children.
	 */
	public int getChildrenCount(int groupPosition)
	{
		return (((Category)this.getGroup(groupPosition)).getItems() != null ? ((Category)this.getGroup(groupPosition)).getItems().size() : 0);
	}

	public Object getGroup(int groupPosition)
	{
		return this.list.getCategories().get(groupPosition);
	}

	public int getGroupCount()
	{
		return this.list.getCategories().size();
	}

	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		LinearLayout categoryView;

		if (convertView == null)
		{
			categoryView = new LinearLayout(context);
			String inflater = Context.LAYOUT_INFLATER_SERVICE;
			LayoutInflater vi = (LayoutInflater)context.getSystemService(inflater);
			vi.inflate(R.layout.category, categoryView, true);
		}
		else
		{
			categoryView = (LinearLayout)convertView;
		}
		final Category category = (Category)this.getGroup(groupPosition);

		TextView categoryTextView = (TextView)categoryView.findViewById(R.id.categoryTextView);
		ImageView draggerImageView = (ImageView)categoryView.findViewById(R.id.draggerImageView);
		LinearLayout categoryLinearLayout = (LinearLayout)categoryView.findViewById(R.id.categoryLinearLayout);
		ImageView infoImageView = (ImageView)categoryView.findViewById(R.id.infoImageView);
		ImageView pointerImageView = (ImageView)categoryView.findViewById(R.id.pointerImageView);

		// The pointer shows only while the category is both marked clicked and expanded.
		if (category.isClicked() && isExpanded)
		{
			pointerImageView.setVisibility(View.VISIBLE);
		}
		else
		{
			pointerImageView.setVisibility(View.GONE);
		}

		String categoryString = category.getName();
		int count = 0;
		int totalCount = 0;
		// When this is on, only active items count toward the totals and the packed weight.
		boolean showActiveOnly = applicationUtility.getPreferences().getBoolean(Preferences.SHOW_ACTIVE_ONLY, false);

		if (category.getItems() != null && !category.getItems().isEmpty())
		{
			for (Item i : category.getItems())
			{
				if (showActiveOnly == false || (showActiveOnly && i.isActive()))
				{
					if (i.isChecked())
					{
						count++;
					}
					totalCount++;
				}
			}
			// This compares against the counted items, so with show-active-only on, 3 checked
			// active items plus 2 inactive ones show "(3/3)" and the category is checked. An empty
			// category is unchecked.
			category.setChecked(count == totalCount, false);
			// For example, 2 of 5 counted items checked gives "(2/5)" after the name.
			categoryString += " (" + Integer.toString(count) + "/" + Integer.toString(totalCount) + ")";
		}
		else
		{
			// With no items the category is unchecked and its label has no counter.
			category.setChecked(false, false);
		}

		// When the hidePackedItems preference is on, categories whose counted items are all
		// checked are hidden.
		if (applicationUtility.getPreferences().getBoolean("hidePackedItems", false) && category.isChecked())
		{
			categoryView.setVisibility(View.GONE);
			categoryTextView.setVisibility(View.GONE);
			draggerImageView.setVisibility(View.GONE);
			categoryLinearLayout.setVisibility(View.GONE);
			infoImageView.setVisibility(View.GONE);
		}
		else
		{
			categoryView.setVisibility(View.VISIBLE);
			categoryTextView.setVisibility(View.VISIBLE);
			categoryLinearLayout.setVisibility(View.VISIBLE);
			infoImageView.setVisibility(View.VISIBLE);

			// The left padding changes with the mode: 5 when the drag handle is shown, otherwise
			// the value from applicationUtility.getPixels(35).
			if (applicationUtility.getPreferences().getBoolean(Preferences.MANUAL_SORT_MODE, false))
			{
				draggerImageView.setImageResource(R.drawable.reorder);
				draggerImageView.setVisibility(View.VISIBLE);
				categoryTextView.setPadding(5, 5, 0, 5);
			}
			else
			{
				draggerImageView.setVisibility(View.GONE);
				categoryTextView.setPadding(applicationUtility.getPixels(35), 5, 0, 5);
			}

			if (category.getNote() != null && !category.getNote().equalsIgnoreCase(""))
			{
				infoImageView.setVisibility(View.VISIBLE);
			}
			else
			{
				infoImageView.setVisibility(View.GONE);
			}

			infoImageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					if (category.getNote() != null && !category.getNote().equalsIgnoreCase(""))
					{
						applicationUtility.showPopupWindow(view, category.getName(), category.getNote());
					}
				}
			});

			// When weight display is on, the packed weight is appended after two spaces, using the
			// same active-only rule as the counter.
			categoryTextView.setText(categoryString
					+ (applicationUtility.getPreferences().getBoolean(Preferences.SHOW_WEIGHT, true) ? "  " + category.getPackedWeight(applicationUtility.getPreferences().getBoolean(Preferences.WEIGHT_OPTION, true), showActiveOnly) : ""));

			// Colours are tested in order: all checked, then partly checked, then custom theme,
			// light theme, and dark. Mass-change mode skips the first two. The partly-checked test
			// compares count with the category's full item count, so 2 checked out of 5 items
			// counts as partial.
			if (PackingListApplication.inMassChangeMode == false && category.isChecked())
			{
				categoryLinearLayout.setBackgroundColor(applicationUtility.getColor(Preferences.CHECKED_BACKGROUND_COLOR, R.color.group_background_checked));
				categoryTextView.setTextColor(applicationUtility.getColor(Preferences.CHECKED_TEXT_COLOR, R.color.normal_text));
			}
			else if (PackingListApplication.inMassChangeMode == false && count > 0 && count < category.getItems().size())
			{
				categoryLinearLayout.setBackgroundColor(applicationUtility.getColor(Preferences.PARTIAL_BACKGROUND_COLOR, R.color.group_background_selected));
				categoryTextView.setTextColor(applicationUtility.getColor(Preferences.PARTIAL_TEXT_COLOR, R.color.normal_text));
			}
			else if (applicationUtility.isCustomTheme())
			{
				categoryLinearLayout.setBackgroundColor(applicationUtility.getColor(Preferences.CATEGORY_BACKGROUND_COLOR, R.color.group_background));
				categoryTextView.setTextColor(applicationUtility.getColor(Preferences.CATEGORY_TEXT_COLOR, R.color.normal_text));
			}
			else if (lightTheme)
			{
				categoryLinearLayout.setBackgroundColor(context.getResources().getColor(android.R.color.background_light));
				categoryTextView.setTextColor(context.getResources().getColor(android.R.color.secondary_text_light));
			}
			else
			{
				categoryLinearLayout.setBackgroundColor(context.getResources().getColor(android.R.color.background_dark));
				categoryTextView.setTextColor(context.getResources().getColor(android.R.color.secondary_text_dark));
			}
		}

		return categoryView;
	}

	public boolean hasStableIds()
	{
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return false;
	}

	/**
	 * In mass-change mode this only flips the selection and saves nothing. Otherwise the old
	 * checked state decides whether the item is added to or removed from checkedItems, so that
	 * bookkeeping must happen before the flip.
	 */
	private void checkItem(Item item, TextView itemTextView, CheckedTextView checkedTextView)
	{
		if (PackingListApplication.inMassChangeMode)
		{
			item.setSelected(!item.isSelected() ? true : false);
		}
		else
		{
			if (item.isChecked() == false)
			{
				this.justChecked = true;

				if (this.checkedItems == null)
				{
					this.checkedItems = new ArrayList<Item>();
				}
				this.checkedItems.add(item);
			}
			else
			{
				if (this.checkedItems != null)
				{
					this.checkedItems.remove(item);
				}
			}

			// The state is flipped after the bookkeeping, then the strike-through is updated and
			// the whole list is saved under its own name.
			item.setChecked(!item.isChecked() ? true : false);
			this.crossOffItem(item, itemTextView);
			this.dataHelper.saveList(this.list.getName(), this.list);
		}
	}

	/**
	 * Strike-through is applied only to checked items outside mass-change mode; in every other
	 * case it is removed.
	 */
	private void crossOffItem(Item item, TextView itemTextView)
	{
		if (PackingListApplication.inMassChangeMode == false && item.isChecked())
		{
			itemTextView.setPaintFlags(itemTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		else
		{
			itemTextView.setPaintFlags(itemTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}
	}

	/**
	 * The base colour comes from the custom, light or dark theme. A checked item switches to the
	 * checked colour only if that preference key exists, and an inactive item takes the inactive
	 * colour over both, so an item that is both checked and inactive shows the inactive colour.
	 */
	private void setColorByTheme(Item item, TextView itemTextView, TextView locationTextView, TextView luggageTextView, LinearLayout itemLinearLayout)
	{
		int textColor = 0;

		if (this.customTheme)
		{
			itemLinearLayout.setBackgroundColor(applicationUtility.getColor(Preferences.ITEM_BACKGROUND_COLOR, R.color.child_background));
			textColor = applicationUtility.getColor(Preferences.ITEM_TEXT_COLOR, R.color.normal_text);
		}
		else if (this.lightTheme)
		{
			itemLinearLayout.setBackgroundColor(context.getResources().getColor(android.R.color.background_light));
			textColor = context.getResources().getColor(android.R.color.secondary_text_light);
		}
		else
		{
			itemLinearLayout.setBackgroundColor(context.getResources().getColor(android.R.color.background_dark));
			textColor = context.getResources().getColor(android.R.color.secondary_text_dark);
		}

		if (item.isChecked() && applicationUtility.getPreferences().contains(Preferences.CHECKED_ITEM_TEXT_COLOR))
		{
			textColor = applicationUtility.getColor(Preferences.CHECKED_ITEM_TEXT_COLOR, R.color.normal_text);
		}

		if (item.isActive() == false)
		{
			textColor = applicationUtility.getColor(Preferences.INACTIVE_ITEM_TEXT_COLOR, R.color.inactive_text);
		}

		itemTextView.setTextColor(textColor);
		locationTextView.setTextColor(textColor);
		luggageTextView.setTextColor(textColor);
	}
}
