package com.valbeno.android.mycar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;

import com.valbeno.android.mycar.activity.app.MyCarsListActivity;
import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.db.DatabaseEnums;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.EnumDao;
import com.valbeno.android.mycar.locale.MyCarsIcons;
import com.valbeno.android.mycar.model.AbstractRemoteVO;
import com.valbeno.android.mycar.model.EnumVO;
import com.valbeno.android.utils.StringUtils;

/**
 * Customize data: the entries of one category of the enums table, added, renamed (tap, context menu) and deleted.
 * Its hooks serve the fuel subtype and bill type lists too.
 */
public class EnumListActivity extends MyCarsListActivity {

    /**
     * Each constant pairs a category of the enums table with the title of its list. The constant's
     * name travels in the intent extra and is read back with valueOf, so renaming a constant
     * changes what callers must send.
     */
    public enum ListEnumType {
        PAYMENT_METHOD(DatabaseEnums.PAYMENT_METHOD, R.string.entity_name_payment_method),
        DRIVING_STYLE(DatabaseEnums.DRIVING_STYLE, R.string.entity_name_driving_style),
        ROAD_TYPE(DatabaseEnums.ROAD_TYPE, R.string.entity_name_road_type),
        TRIP_TYPE(DatabaseEnums.TRIP_TYPE, R.string.entity_name_trip_type),
        NOTE_TYPE(DatabaseEnums.NOTE_TYPE, R.string.entity_name_note_type),
        TAG_TYPE(DatabaseEnums.TAG_TYPE, R.string.entity_name_tag_type),
        CLIENT(DatabaseEnums.CLIENT, R.string.entity_name_client);

        private final String category;
        private final int titleId;

        ListEnumType(String category, int titleId) {
            this.category = category;
            this.titleId = titleId;
        }
    }

    /**
     * Holds ListEnumType.name(), not the enum itself.
     */
    private static final String EXTRA_TYPE = "listEnumType";

    protected MyCarDbAdapter mDbHelper;
    private ListEnumType mType;
    private ResourceCursorAdapter mAdapter;

    private static Intent newIntent(Activity activity, ListEnumType type) {
        return new Intent(activity, EnumListActivity.class).putExtra(EXTRA_TYPE, type.name());
    }

    /**
     * The new screen scales up from the full bounds of the tapped view.
     */
    private static Bundle scaleUpFrom(View view) {
        return ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
    }

    public static void startActivity(Activity activity, View view, ListEnumType type) {
        activity.startActivity(newIntent(activity, type), scaleUpFrom(view));
    }

    public static void startActivityForResult(Activity activity, View view, ListEnumType type, int requestCode) {
        activity.startActivityForResult(newIntent(activity, type), requestCode, scaleUpFrom(view));
    }

    /**
     * Trimmed, so a name of only spaces counts as empty for checkName.
     */
    protected static String text(View form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString().trim();
    }

    protected static void setRow(View row, String name, String desc) {
        ((TextView) row.findViewById(R.id.name)).setText(name);
        TextView descView = row.findViewById(R.id.desc);
        descView.setText(desc);
        // A null desc hides the second line. Plain enum rows pass null, so they show the name
        // only.
        descView.setVisibility(desc == null ? View.GONE : View.VISIBLE);
    }

    /** Refuses an empty name, or one that another entry (other, with an id other than id) already has. */
    protected static void checkName(String name, AbstractRemoteVO other, long id) throws MyCarsException {
        if (StringUtils.isEmpty(name)) {
            throw new MyCarsException(R.string.error_empty_name);
        }
        // The same id means the entry being renamed kept its own name, which is allowed. A new
        // entry has id 0, so any stored entry with that name refuses it.
        if (other != null && other.getId() != id) {
            throw new MyCarsException(R.string.error_duplicate_name, name);
        }
    }

    protected int getTitleId() {
        return mType.titleId;
    }

    protected Cursor getCursor() {
        return EnumDao.getAllEnumsCursor(mDbHelper, mType.category);
    }

    protected void bindRow(View row, Cursor cursor) {
        // Column 1 of the enums cursor holds the name (code).
        setRow(row, cursor.getString(1), null);
    }

    /** Fills the add/rename form; id 0 = new entry. */
    protected void initForm(View form, long id) {
        if (id != 0) {
            ((TextView) form.findViewById(R.id.name)).setText(EnumDao.getEnum(mDbHelper, id).getCode());
        }
    }

    protected void save(View form, long id) throws MyCarsException {
        // An existing entry is reloaded so its other fields survive the update. Only a new entry
        // gets the category.
        EnumVO vo = id == 0 ? new EnumVO() : EnumDao.getEnum(mDbHelper, id);
        if (id == 0) {
            vo.setCategory(mType.category);
        }
        saveEnum(form, vo);
    }

    protected void saveEnum(View form, EnumVO vo) throws MyCarsException {
        String code = text(form, R.id.name);
        // Duplicates are looked up only within the entry's own category.
        checkName(code, EnumDao.getEnum(mDbHelper, vo.getCategory(), code), vo.getId());
        vo.setCode(code);
        // Id 0 decides between create and update.
        if (vo.getId() == 0) {
            EnumDao.createEnum(mDbHelper, vo);
        } else {
            EnumDao.updateEnum(mDbHelper, vo);
        }
    }

    protected boolean delete(long id) {
        return EnumDao.deleteEnum(mDbHelper, id);
    }

    protected void refreshData() {
        mAdapter.changeCursor(getCursor());
    }

    private void showEditDialog(final long id) {
        final View form = getLayoutInflater().inflate(R.layout.entity_edit, null);
        initForm(form, id);
        // The positive button gets a null listener here and is replaced after show(). The
        // replacement keeps the dialog open when save throws, where the default listener would
        // always dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getTitleId()).setView(form)
                .setPositiveButton(R.string.save, null).setNegativeButton(android.R.string.cancel, null).show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            try {
                save(form, id);
                dialog.dismiss();
                // Runs only after a successful save, so a refused name leaves the form and the
                // list as they were.
                refreshData();
            } catch (MyCarsException e) {
                e.toast(this, form.findViewById(R.id.name));
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_category_list);
        registerForContextMenu(getListView());
        mDbHelper = new MyCarDbAdapter(this);
        mDbHelper.openWriteable();
        String type = getIntent().getStringExtra(EXTRA_TYPE);
        // Subclasses are started without this extra and leave mType null. They override
        // getTitleId, getCursor and save, which are the only places that read it.
        mType = type != null ? ListEnumType.valueOf(type) : null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getTitleId());
        // the callers reload their spinners on RESULT_OK
        setResult(RESULT_OK);
        // Binding goes through bindRow so subclasses change only the row content. Flags 0 means no
        // auto-requery.
        mAdapter = new ResourceCursorAdapter(this, R.layout.service_category_list_row, getCursor(), 0) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                bindRow(view, cursor);
            }
        };
        setListAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the last cursor before the database it reads from is closed.
        mAdapter.changeCursor(null);
        mDbHelper.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 2100 is matched in onOptionsItemSelected.
        menu.add(0, 2100, 0, R.string.add).setIcon(MyCarsIcons.getIconAdd()).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 2100) {
            showEditDialog(0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // id is the _id of the row's cursor entry.
        showEditDialog(id);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getTitleId());
        getMenuInflater().inflate(R.menu.list_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final long id = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;
        if (item.getItemId() == R.id.menu_edit) {
            showEditDialog(id);
            return true;
        } else if (item.getItemId() == R.id.menu_delete) {
            new AlertDialog.Builder(this).setTitle(R.string.are_you_sure).setPositiveButton(R.string.yes, (d, w) -> {
                // The list is reloaded even when delete returns false.
                if (delete(id)) {
                    Toast.makeText(this, R.string.deleted, Toast.LENGTH_LONG).show();
                }
                refreshData();
            }).setNegativeButton(R.string.no, null).show();
            return true;
        }
        return super.onContextItemSelected(item);
    }
}
