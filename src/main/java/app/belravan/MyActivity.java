/*
 * Runs the main screen: a rhythm chart for the active profile, with buttons for notes, profiles
 * and date choice. On creation, init either opens the profile editor when no profile exists, or
 * binds the views and fills the action-bar list from a profiles cursor. Choosing a list entry
 * loads that profile into the static Profile fields and redraws the chart for today. The chart
 * reports its position through updatePosition, which stores mSelectDate and refreshes the day
 * count, month, three rhythm values and the notes badge. The note screens take that date, and
 * onActivityResult uses the request code to decide what to reload when they return.
 */
package app.belravan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.belravan.db.DBHelper;
import app.belravan.db.NotesTable;
import app.belravan.db.ProfilesTable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/*
 * Главное меню представляет собой большой график характирзующий три ритма жизни человека в настоящем
 * времени и на все годы жизни. Пользователю возможно добавление профилей.
 * В главном меню можно выбрать активный профиль, с которым будет связан весь дальней шиу просмотр и функционал.
 * Помимо стандартных элементов управления, меню содержит возможность создания заметок, на привязанное к выбранной дате времени.
 */
public class MyActivity extends SherlockFragmentActivity implements OnChartPosition, ActionBar.OnNavigationListener {

    //Константы действий с другими экранами
    private static final int SHOW_PROFILES = 1;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; each must
     * stay distinct or results would be routed to the wrong branch.
     */
    private static final int SHOW_ADD_NOTE = 2;
    private static final int SHOW_ADD_PROFILE = 3;
    private static final int SHOW_LIST_NOTES = 4;

    /**
     * These views are assigned only in initControls, which runs only once at least one profile
     * exists, so they stay null before that.
     */
    private TextView mTextDays;
    private TextView mTextMonth;
    private TextView mTextYear;
    private ImageButton mSelectCurrentDay;
    private TextView mTextPhysicValue;
    private TextView mTextEmotionalValue;
    private TextView mTextIntelectValue;
    private View mViewInfoTop;
    private TextView mTextBadge;

    //выбранная на графике дата.
    private Calendar mSelectDate;

    //основной график ритмов
    private ChartContainer mChartContainer;

    /**
     * Owns the profiles cursor shown in the action-bar list; the cursor is swapped in
     * onActivityResult and released in onDestroy.
     */
    private UsersSpinnerAdapter mSpinnerAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        // The layout must be set before init, because initControls looks up every view with
        // findViewById.
        setContentView(R.layout.main);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The adapter is still null if init went straight to the profile editor;
        // changeCursor(null) closes the cursor the adapter held.
        if (mSpinnerAdapter != null) {
            mSpinnerAdapter.changeCursor(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items report true; anything else is passed to the superclass.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.menu_information:{
                startActivity(new Intent(this, InfoActivity.class));
                break;
            }
            case R.id.menu_donate:{
                startActivity(new Intent(this, DonateActivity.class));
                break;
            }
            case R.id.menu_compat: {
                startActivity(new Intent(this, CompatActivity.class));
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Реакция на выход с других активити и диалоговых окон
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // The profile list may have changed rows, so a fresh cursor replaces the old one, which
        // changeCursor closes.
        if(requestCode == SHOW_PROFILES) {
            //обновления меню пользователей
            Cursor cursor = ((ProfilesTable)DBHelper.getInstance().
                    getTable("profiles")).getAll();
            mSpinnerAdapter.changeCursor(cursor);

            // Only a result carrying select_id can switch profiles; every other outcome just
            // redraws the chart from the current Profile data.
            if(resultCode == RESULT_OK) {
                if(data != null && data.getExtras().containsKey("select_id")) {
                    long idSelectUser = data.getExtras().getLong("select_id");

                    //если после выхода с листа пользователей, профиль - текущий, то не вызываем данный метод.
                    // Compared with the active profile, not the row at the selected index: the
                    // reloaded cursor is ordered by view count, so its rows may have moved.
                    if(Profile.id != idSelectUser)
                    {
                        // Moving the list selection leads to onNavigationItemSelected, which loads
                        // the profile and redraws the chart.
                        setSelectProfileId(idSelectUser);
                    }
                    else {
                        //там не вызывается обновление графика, поэтому, если не происходит изменения значения в actionbar, то обновим график.
                        mChartContainer.updateChart();
                    }
                }
                else{
                    mChartContainer.updateChart();
                }
            }
            else{
                mChartContainer.updateChart();
            }
        }
        else if(requestCode == SHOW_ADD_NOTE) {
            // A cancelled editor leaves nothing to refresh; on success the new note may fall on
            // the selected day, so the badge count is refreshed along with the chart.
            if (resultCode == RESULT_OK) {
                mChartContainer.updateChart();
                updateShowCountNotes();
            }
        }
        else if(requestCode == SHOW_ADD_PROFILE){
            if(resultCode == RESULT_OK){
                // Running init again now finds a profile and builds the controls and action bar; a
                // non-OK result leaves the screen without them.
                init();
            }
        }
        else if (requestCode == SHOW_LIST_NOTES){
            if(resultCode == RESULT_OK){
                mChartContainer.updateChart();
                // Notes may have been edited or deleted from the list, so the badge is recounted too.
                updateShowCountNotes();
            }
        }
    }

    private void init(){
        // With an empty profiles table none of the controls are bound; the screen waits for
        // ProfileEdit to return.
        ProfilesTable profileTable = (ProfilesTable)DBHelper.getInstance().getTable("profiles");
        if(profileTable.getCount() == 0) {
            //Переходим в активити добавления профиля.
            startActivityForResult(new Intent(this, ProfileEdit.class), SHOW_ADD_PROFILE);
        }
        else{
            initControls();

            initActionBar();
        }
    }
    private void initControls() {

        // Registering this activity lets the chart call updatePosition whenever the selected
        // moment changes.
        mChartContainer = ((ChartContainer) findViewById(R.id.chart));
        mChartContainer.setOnChartPosition(this);

        //Инициализируем компоненты главного меню.
        mTextDays 	        = ((TextView)findViewById(R.id.text_days));
        mTextMonth          = ((TextView)findViewById(R.id.text_month));
        mTextYear 	        = ((TextView)findViewById(R.id.text_year));
        mSelectCurrentDay   = ((ImageButton)findViewById(R.id.button_select_current_day));
        mTextPhysicValue    = ((TextView)findViewById(R.id.text_physic_value));
        mTextEmotionalValue = ((TextView)findViewById(R.id.text_emotional_value));
        mTextIntelectValue  = ((TextView)findViewById(R.id.text_intelect_value));
        mTextBadge          = ((TextView)findViewById(R.id.text_badge));

        mViewInfoTop = (findViewById(R.id.info_top));

        // Each button only forwards to one private action method, so their behaviour lives in
        // those methods.
        findViewById(R.id.button_select_current_day).
            setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectCurrentDay();
                    }
                }
            );

        findViewById(R.id.button_show_profiles).
            setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showProfiles();
                    }
                }
            );

        findViewById(R.id.button_show_notes).
                setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showNotes();
                            }
                        }
                );

        findViewById(R.id.button_add_note).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noteAdd();
                }
            }
        );

        findViewById(R.id.button_select_day).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSelectDay();
                }
            }
        );
    }

    /**
     * Инициализация меню выбора пользователей
     */
    private void initActionBar() {
        ActionBar actionbar = getSupportActionBar();
        // Clearing the title leaves the bar to the list of profiles.
        actionbar.setTitle(null);

        actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        ProfilesTable table = (ProfilesTable)DBHelper.getInstance().getTable("profiles");
        Cursor cursor = table.getAll();

		// The adapter takes ownership of this cursor; later cursors replace it through
		// changeCursor.
		mSpinnerAdapter = new UsersSpinnerAdapter(this, cursor, 0);
        actionbar.setListNavigationCallbacks(mSpinnerAdapter, this);

        //определяем активного пользователя
        long id = table.getSelectId();
        // The stored selected id is turned into a list position, which fires the navigation
        // callback that loads the profile.
        setSelectProfileId(id);
    }

    /**
     * Scans the adapter rows in order for a matching id; for ids [7, 3, 5] and id 5 it selects
     * position 2. If no row matches, the selection is left unchanged.
     */
    private void setSelectProfileId(long idSelectUser){
        for(int i = 0; i< mSpinnerAdapter.getCount(); i++)
        {
            if (mSpinnerAdapter.getItemId(i) == idSelectUser)
            {
                getSupportActionBar().setSelectedNavigationItem(i);
                break;
            }
        }
    }

    /**
     * The redraw is posted to the main looper instead of running inline, so it happens after the
     * current callback returns. bringToFront then keeps the info panel above the redrawn chart.
     */
    public void selectCurrentDay() {
        new Handler().post(
            new Runnable() {
                @Override
                public void run() {
                    mChartContainer.initChart(Calendar.getInstance());
                    mViewInfoTop.bringToFront();
                }
            }
        );
    }

    private void showProfiles() {
        startActivityForResult(new Intent(this, ProfilesListActivity.class), SHOW_PROFILES);
    }

    private void showNotes(){
        // As in noteAdd, a tap before the chart first reports a position does nothing.
        if(mSelectDate == null)
            return;
        Intent intent = new Intent(this, NotesListActivity.class);
        // The notes list receives the day as formatted text, while noteAdd passes full
        // milliseconds.
        intent.putExtra("select_day", Params.DateFormat.format(mSelectDate.getTime()));
        startActivityForResult(intent, SHOW_LIST_NOTES);
    }

    private void noteAdd() {
        if(mSelectDate != null) {
            Intent intent = new Intent(this, NoteEdit.class);
            // Passing DATE makes NoteEdit open in create mode, and the milliseconds keep the time
            // of day chosen on the chart.
            intent.putExtra(NoteEdit.DATE, mSelectDate.getTimeInMillis());

            startActivityForResult(intent, SHOW_ADD_NOTE);
        }
    }

    private void showSelectDay(){
        // The dialog reaches back into this activity's fields, so it can only be shown from here.
        SelectDayDialog.newInstance().show(getSupportFragmentManager(), "select_day_dialog");
    }

    @Override
    public void updatePosition(final Calendar selDate, final float diff) {
        //сохраняем в классе переменную выбранной даты, для возможности добавления заметок
        mSelectDate = selDate;

        //Вычисление полного количества дней, проживаемых активным пользователем, с момента рождения.
        long days = BioCalc.getDiffDays(Profile.BIRTH_DATE, selDate);
        double fullDays = days + diff; // сделал зависимость более точной, от выбора момента времени суток.

        mTextDays.setText(String.valueOf(days));
        mTextYear.setText(String.valueOf(selDate.get(Calendar.YEAR)));
        // Начиная с API 9 название месяца берётся из формата "LLLL", иначе из ресурсов
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            try {
                SimpleDateFormat dt = new SimpleDateFormat("LLLL");
                mTextMonth.setText(dt.format(selDate.getTime()));
            } catch (IllegalArgumentException e) {
                mTextMonth.setText(
                        getResources().getStringArray(R.array.month)[selDate.get(Calendar.MONTH)]
                );
            }
        }else
            mTextMonth.setText(getResources().getStringArray(R.array.month)[selDate.get(Calendar.MONTH)]);

        // Rounds to one decimal: 0.8712 gives round(8.712) = 9, shown as 0.9; -0.46 gives
        // round(-4.6) = -5, shown as -0.5.
        mTextPhysicValue.setText(String.valueOf(Math
                .round(BioCalc.getValue(BioCalc.State.PHYSIC, fullDays) * 10.0) / 10.0));

        mTextEmotionalValue.setText(String.valueOf(Math
                .round(BioCalc.getValue(BioCalc.State.EMOTIONAL, fullDays) * 10.0) / 10.0));

        mTextIntelectValue.setText(String.valueOf(Math
                .round(BioCalc.getValue(BioCalc.State.INTELECT, fullDays) * 10.0) / 10.0));

        // mSelectDate has just been set, which updateShowCountNotes needs.
        updateShowCountNotes();

        // Зависимость кнопки текущего дня от даты
        if( BioCalc.getDiffDays(Calendar.getInstance(), selDate) == 0 ) {
            mSelectCurrentDay.setImageResource(R.drawable.select_current_day);
        }
        else {
            mSelectCurrentDay.setImageResource(R.drawable.select_current_day_blue);
        }
    }

    /**
     * Реакция на выбор активного пользователя из списка, расположенного на ActionBare.
     * После выбора, повышает значение популярности пользователя, меняет урень активности у предидущего,
     * записывает данные в глобальные переменные, рисует график, с учётом данных, вводимых пользователем
     *
     * @param itemPosition - номер позиции выбранного пользователя
     * @param itemId - идентификатор выбранного пользователя
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        final ProfilesTable table = (ProfilesTable)DBHelper.getInstance().getTable("profiles");
        // The row is looked up by the adapter's id, not by position, so the order of the list does
        // not matter.
        Cursor cursor = table.getById(itemId);

        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            try {
               //запоминаем активного пользователя в глобальных переменных
                Date date = Params.DateLongFormat.parse(
                        cursor.getString(cursor.getColumnIndex("birth_date")));

                // BIRTH_DATE is changed in place; updatePosition and NoteEdit read this same
                // shared object.
                Profile.BIRTH_DATE.setTime(date);

                Profile.id = itemId;
                Profile.name = cursor.getString(cursor.getColumnIndex("name"));

                //если профиль стал выбранным, повышаем счётчик просмотров и перерисовываем график на текущий день.
                if(table.setSelect(itemId)) {
                    table.incCountView(itemId);
                    selectCurrentDay();
                }
            } catch (Exception e) {
               // A birth_date that fails to parse ends up here as a toast; the cursor is still
               // closed below.
               Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        cursor.close();

        // Always reports the selection as handled.
        return true;
    }

    private void updateShowCountNotes(){
        NotesTable table = (NotesTable) DBHelper.getInstance().getTable("notes");
        // Counts the notes on the selected day; mSelectDate must be non-null at this point.
        int count = table.getCountByDay(mSelectDate.getTime());

        if(count > 0){
            mTextBadge.setText(String.valueOf(count));
            mTextBadge.setVisibility(View.VISIBLE);
        }
        else{
            // INVISIBLE keeps the badge's space in the layout, so nothing around it shifts when
            // the count drops to zero.
            mTextBadge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Диалог выбора произвольной даты
     */
    public static class SelectDayDialog extends DialogFragment
    {
        public static SelectDayDialog newInstance(){
            return new SelectDayDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Casts the host to MyActivity and reads its private fields directly, so the dialog
            // works only inside this activity.
            final MyActivity activity = (MyActivity) getActivity();

            //сначала создаем view(DatePicker), а потом билдим с него диалог.
            final DatePicker datePicker = new DatePicker(getActivity());
            // Without a selected date the picker keeps its own default, today.
            if(activity.mSelectDate != null) {
                datePicker.updateDate(
                        activity.mSelectDate.get(Calendar.YEAR),
                        activity.mSelectDate.get(Calendar.MONTH),
                        activity.mSelectDate.get(Calendar.DAY_OF_MONTH));
            }
            // setCalendarViewShown exists only from API 11, so the check guards that call; the
            // picker then shows spinners only.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                datePicker.setCalendarViewShown(false);
            }

            return new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.select_other_date))
                    .setView(datePicker)
                    .setPositiveButton(getString(android.R.string.ok),
                             new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialogInterface, int i) {
                                     // Starting from now keeps the current hour and minute; only
                                     // the day, month and year come from the picker.
                                     Calendar selectDay = Calendar.getInstance();

                                     // Clearing focus commits a value still being typed into the
                                     // picker before it is read.
                                     datePicker.clearFocus();

                                     selectDay.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                                     selectDay.set(Calendar.MONTH, datePicker.getMonth());
                                     selectDay.set(Calendar.YEAR, datePicker.getYear());

                                     activity.mChartContainer.initChart(selectDay);
                                  }
                              }
                    )
                    .setNegativeButton(
                            getString(android.R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                // Cancel needs no action; the dialog dismisses itself.
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }
                    )
                    .create();

        }
    }
}
