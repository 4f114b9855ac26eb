/*
 * Lets the user pick message recipients from one of five lists (classes, students, teachers,
 * institutions, or admins and teachers) and hands the choice back through callbacks. The host
 * activity supplies the data through Listener. Its load methods run inside AsyncTasks, and each
 * result becomes a new list adapter. Arguments read once in onViewCreated fix single or multiple
 * selection, the tabs, the start mode and a student filter. The four selection lists are kept when
 * the mode changes. In multiple mode a click toggles an entry and redraws the checks; in single
 * mode it finishes at once. acceptSelection reports the list for the current mode to
 * RecipientsSelectedListener and then calls Listener.businessFinished.
 */
package at.renvevik;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.ListFragment;

import at.renvevik.db.DB;
import at.renvevik.model.Adult;
import at.renvevik.model.CommunicationGroup;
import at.renvevik.model.Institution;
import at.renvevik.model.Student;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Uses a layout that holds android.R.id.list, as ListFragment requires, plus the search field,
 * four mode buttons, accept button and empty-text view looked up in initViews.
 */
public class RecipientsListFragment extends ListFragment {

    private static final String TAG = RecipientsListFragment.class.getSimpleName();
    public static final String KEY_SHOW_TABS = "showTabs";
    public static final String KEY_SELECT_MULTIPLE = "selectMultiple";
    public static final String KEY_SELECTED_STUDENTS = "selectedStudents";
    public static final String KEY_SELECTED_GROUPS = "selectedGroups";
    public static final String KEY_SELECTED_ADULTS = "selectedAdults";
    public static final String KEY_SELECTED_INSTITUTIONS = "selectedInstitutions";
    public static final String KEY_START_MODE = "startMode";
    /**
     * MODE_CLASS_RECIPIENTS is 0 and is the fallback when no start mode is passed.
     * MODE_ADMINS_AND_TEACHERS_RECIPIENTS_PTO has no tab and is reached only through
     * KEY_START_MODE.
     */
    public static final int MODE_STUDENT_RECIPIENTS = 1;
    public static final int MODE_CLASS_RECIPIENTS = 0;
    public static final int MODE_TEACHER_RECIPIENTS = 2;
    public static final int MODE_INSTITUTION_RECIPIENTS = 3;
    public static final int MODE_ADMINS_AND_TEACHERS_RECIPIENTS_PTO = 4;
    /**
     * Host activity, set in onAttach; it supplies every list and receives businessFinished.
     */
    private Listener listener;
    private ListView listView;
    private RecipientsListBaseAdapter recipientsListBaseAdapter;
    private EditText searchRecipientEditText;
    private Button classesButton;
    private Button teachersButton;
    private Button studentsButton;
    private Button institutionsButton;
    private Button acceptRecipientsButton;
    /**
     * Receives the final selection; if it is still null when acceptSelection runs, the choice is
     * only logged.
     */
    private RecipientsSelectedListener recipientsSelectedListener;
    private boolean isSelectMultiple = false;
    /**
     * Set from arguments as the inverse of KEY_SHOW_TABS, and a missing key counts as false, so
     * the tabs are hidden; with no arguments at all it stays false and the tabs show.
     */
    private boolean isNoButtonSelection = false;
    private int mode = MODE_CLASS_RECIPIENTS;
    private TextView listEmptyTextView;
    private DB db;
    private HashSet<String> personRoles;
    /**
     * Read from the "selected_filter" argument. filterStudents accepts only STUDENTS, RELATIVES,
     * ALL and DOUBLE_ROLE_PARENT_TEACHER and throws on anything else. The double-role value also
     * opens the fragment in teacher mode.
     */
    private String selectedFilter = "ALL";
    private TextWatcher textWatcher;
    private FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
    /**
     * Selections per recipient type. They are matched to list rows by id, not by object, and are
     * not cleared on a mode change, so picks from earlier searches stay selected.
     */
    private ArrayList<Student> selectedStudents = new ArrayList<>();
    private ArrayList<CommunicationGroup> selectedGroups = new ArrayList<>();
    private ArrayList<Institution> selectedInstitutions = new ArrayList<>();
    private ArrayList<Adult> selectedAdults = new ArrayList<>();

    /**
     * Must be called before acceptSelection can deliver anything; unlike Listener it is not taken
     * from the host activity.
     */
    public void setListener(RecipientsSelectedListener listener) {
        recipientsSelectedListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recipients_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: getArgs loads the roles and flags that initViews needs, and initListeners
        // needs the views and creates textWatcher. checkIfUserHaveDoubleRole may then change the
        // mode, and only after that does adjustUItoMode load the first list.
        getArgs();
        initViews(view);
        initListeners();
        checkIfUserHaveDoubleRole();
        adjustUItoMode();
        showKeyboardIfNeeded();
    }

    /**
     * Reads the user roles from DB and the fragment arguments into fields; the unchecked casts
     * take whatever serialized lists the caller stored. Earlier selections are restored only in
     * multiple mode, because single selection finishes on the first click.
     */
    @SuppressWarnings("unchecked")
    private void getArgs() {
        db = DB.getInstance(getActivity());
        personRoles = db.getUserRoles();
        Bundle bundle = getArguments();
        if (bundle != null) {
            isSelectMultiple = bundle.getBoolean(KEY_SELECT_MULTIPLE, false);

            if (isSelectMultiple) {
                if (bundle.containsKey(KEY_SELECTED_STUDENTS))
                    selectedStudents = (ArrayList<Student>) bundle.getSerializable(KEY_SELECTED_STUDENTS);
                if (bundle.containsKey(KEY_SELECTED_GROUPS))
                    selectedGroups = (ArrayList<CommunicationGroup>) bundle.getSerializable(KEY_SELECTED_GROUPS);
                if (bundle.containsKey(KEY_SELECTED_ADULTS))
                    selectedAdults = (ArrayList<Adult>) bundle.getSerializable(KEY_SELECTED_ADULTS);
                if (bundle.containsKey(KEY_SELECTED_INSTITUTIONS))
                    selectedInstitutions = (ArrayList<Institution>) bundle.getSerializable(KEY_SELECTED_INSTITUTIONS);
            }

            // Tabs show only when the caller passes KEY_SHOW_TABS as true.
            isNoButtonSelection = !bundle.getBoolean(KEY_SHOW_TABS, false);

            mode = bundle.getInt(KEY_START_MODE, MODE_CLASS_RECIPIENTS);

            selectedFilter = bundle.getString("selected_filter", "ALL");
        } else {
            // Without arguments the other fields keep their defaults: single selection, tabs shown
            // and filter ALL.
            mode = MODE_CLASS_RECIPIENTS;
        }
    }

    /**
     * Binds the views and sets the tab icons. Button visibility depends on personRoles, so getArgs
     * must run first.
     */
    private void initViews(View view) {
        listView = view.findViewById(android.R.id.list);
        listView.setVisibility(View.VISIBLE);
        // Multiple choice is set even for single selection; rows are only checked by
        // adaptSelectedItems when isSelectMultiple is true.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        listEmptyTextView = view.findViewById(R.id.txtListEmpty);
        listEmptyTextView.setVisibility(View.VISIBLE);

        searchRecipientEditText = view.findViewById(R.id.txtSearchRecipient);

        classesButton = view.findViewById(R.id.btnClasses);
        // Class mode is the default, so its tab starts highlighted; checkIfUserHaveDoubleRole may
        // move the highlight.
        classesButton.setActivated(true);

        classesButton.setCompoundDrawables(new IconDrawable(getActivity(), FontAwesomeIcons.fa_users).sizeDp(25)
                .colorRes(R.color.the_darkgray), null, null, null);

        studentsButton = view.findViewById(R.id.btnStudents);
        studentsButton.setCompoundDrawables(new IconDrawable(getActivity(), FontAwesomeIcons.fa_user).sizeDp(25)
                .colorRes(R.color.the_darkgray), null, null, null);

        institutionsButton = view.findViewById(R.id.btnInstitution);
        institutionsButton.setCompoundDrawables(new IconDrawable(getActivity(), FontAwesomeIcons.fa_building_o).sizeDp(25)
                .colorRes(R.color.the_darkgray), null, null, null);

        teachersButton = view.findViewById(R.id.btnTeachers);
        teachersButton.setCompoundDrawables(new IconDrawable(getActivity(), FontAwesomeIcons.fa_graduation_cap).sizeDp(25)
                .colorRes(R.color.the_darkgray), null, null, null);

        acceptRecipientsButton = view.findViewById(R.id.btnAcceptRecipients);

        // The institutions tab is kept only for users with the administration or pto role.
        if (!personRoles.contains("administration") && !personRoles.contains("pto")) {
            institutionsButton.setVisibility(View.GONE);
        }

        // Hides the teachers tab for staff roles unless the user is also a relative. For example,
        // roles {teacher} hide it and {teacher, relative} keep it.
        if ((personRoles.contains("teacher") ||
                personRoles.contains("administration") || personRoles.contains("pto")) &&
                !personRoles.contains("relative")) {
            teachersButton.setVisibility(View.GONE);
        }

        // Single selection has no accept step, since onListItemClick finishes directly.
        if (!isSelectMultiple) {
            acceptRecipientsButton.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        // Shared watcher that adjustUItoMode attaches only in the searchable modes and detaches in
        // class and institution modes.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the whole field rather than the changed range, lowercased in the default
                // locale.
                final String search = searchRecipientEditText.getText().toString().toLowerCase(Locale.getDefault());
                // Searching starts at two characters. With zero or one, for example "a", the list
                // is reloaded with a null search and the empty text falls back to the generic
                // message.
                if (search.length() > 1) {
                    searchForList(search);
                } else {
                    searchForList(null);
                    listEmptyTextView.setText(getString(R.string.no_recipients));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };

        // Each tab switches the mode, which reloads the list, then highlights itself and clears
        // the other three.
        classesButton.setOnClickListener(v -> {
            changeMode(MODE_CLASS_RECIPIENTS);
            classesButton.setActivated(true);
            teachersButton.setActivated(false);
            studentsButton.setActivated(false);
            institutionsButton.setActivated(false);
        });
        studentsButton.setOnClickListener(v -> {
            changeMode(MODE_STUDENT_RECIPIENTS);
            classesButton.setActivated(false);
            teachersButton.setActivated(false);
            studentsButton.setActivated(true);
            institutionsButton.setActivated(false);
        });

        institutionsButton.setOnClickListener(v -> {
            changeMode(MODE_INSTITUTION_RECIPIENTS);
            classesButton.setActivated(false);
            teachersButton.setActivated(false);
            studentsButton.setActivated(false);
            institutionsButton.setActivated(true);
        });

        teachersButton.setOnClickListener(v -> {
            changeMode(MODE_TEACHER_RECIPIENTS);
            classesButton.setActivated(false);
            teachersButton.setActivated(true);
            studentsButton.setActivated(false);
            institutionsButton.setActivated(false);
        });

        // Accept is wired only in multiple mode, matching its visibility set in initViews.
        if (isSelectMultiple) {
            acceptRecipientsButton.setOnClickListener(v -> {
                acceptSelection();
            });
        }
    }

    /**
     * With the DOUBLE_ROLE_PARENT_TEACHER filter the fragment opens on the teachers list instead
     * of the start mode. This runs before adjustUItoMode, so that list is the first one loaded.
     */
    private void checkIfUserHaveDoubleRole() {
        if (selectedFilter.equals("DOUBLE_ROLE_PARENT_TEACHER")) {
            mode = MODE_TEACHER_RECIPIENTS;
            classesButton.setActivated(false);
            teachersButton.setActivated(true);
            studentsButton.setActivated(false);
            institutionsButton.setActivated(false);
        }
    }

    /**
     * Focuses the search field and, after 200 ms, sends it a synthetic touch down and up at (0, 0)
     * so the field reacts as if tapped. Nothing happens in modes where the field is hidden.
     */
    private void showKeyboardIfNeeded() {
        if (searchRecipientEditText.getVisibility() == View.VISIBLE) {
            searchRecipientEditText.requestFocus();
            new Handler().postDelayed(() -> {
                searchRecipientEditText.dispatchTouchEvent(
                        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_DOWN, 0, 0, 0));
                searchRecipientEditText.dispatchTouchEvent(
                        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_UP, 0, 0, 0));
            }, 200);
        }
    }

    /**
     * Reports the selection list for the current mode, hides the keyboard and tells the host the
     * fragment is done. Teacher and CC modes both report selectedAdults, through different
     * callbacks, and any other mode value reports nothing. businessFinished is called even when no
     * selection listener is set.
     */
    protected void acceptSelection() {
        if (recipientsSelectedListener != null) {
            if (mode == MODE_CLASS_RECIPIENTS)
                recipientsSelectedListener.onGroupsSelected(selectedGroups);
            else if (mode == MODE_STUDENT_RECIPIENTS)
                recipientsSelectedListener.onStudentsSelected(selectedStudents);
            else if (mode == MODE_TEACHER_RECIPIENTS)
                recipientsSelectedListener.onTeachersSelected(selectedAdults);
            else if (mode == MODE_INSTITUTION_RECIPIENTS)
                recipientsSelectedListener.onInstitutionsSelected(selectedInstitutions);
            else if (mode == MODE_ADMINS_AND_TEACHERS_RECIPIENTS_PTO)
                recipientsSelectedListener.onCCsSelected(selectedAdults);
        } else {
            crashlytics.log(TAG + ": acceptSelection() - recipientsSelectedListener is null!!!");
            Timber.tag(TAG).e("acceptSelection() - recipientsSelectedListener is null!!!");
        }

        // getActivity is dereferenced, so this must only run while the fragment is attached.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchRecipientEditText.getWindowToken(), 0);
        }

        listener.businessFinished();
    }

    /**
     * Only the three searchable modes have a search-driven loader; in class or institution mode a
     * call does nothing.
     */
    private void searchForList(String search) {
        if (mode == MODE_STUDENT_RECIPIENTS) {
            updateStudentsList(search);
        } else if (mode == MODE_TEACHER_RECIPIENTS) {
            updateTeachersList(search);
        } else if (mode == MODE_ADMINS_AND_TEACHERS_RECIPIENTS_PTO) {
            updateAdminsAndTeachersList(search);
        }
    }

    /**
     * The mode is stored first because adjustUItoMode reads it.
     */
    protected void changeMode(int mode) {
        this.mode = mode;
        adjustUItoMode();
    }

    /**
     * Shows or hides the search field for the mode and loads its list. In the searchable modes,
     * setting the text to itself fires onTextChanged, which reloads with the current query, or
     * with null for short input; class and institution modes load directly.
     */
    protected void adjustUItoMode() {
        if (isNoButtonSelection) {
            classesButton.setVisibility(View.GONE);
            studentsButton.setVisibility(View.GONE);
            institutionsButton.setVisibility(View.GONE);
            teachersButton.setVisibility(View.GONE);
        }
        if (mode == MODE_STUDENT_RECIPIENTS) {
            searchRecipientEditText.setVisibility(View.VISIBLE);
            searchRecipientEditText.addTextChangedListener(textWatcher);
            searchRecipientEditText.setText(searchRecipientEditText.getText());
        } else if (mode == MODE_CLASS_RECIPIENTS) {
            searchRecipientEditText.setVisibility(View.GONE);
            searchRecipientEditText.removeTextChangedListener(textWatcher);
            updateClassesList();
        } else if (mode == MODE_TEACHER_RECIPIENTS) {
            searchRecipientEditText.setVisibility(View.VISIBLE);
            searchRecipientEditText.requestFocus();
            searchRecipientEditText.addTextChangedListener(textWatcher);
            searchRecipientEditText.setText(searchRecipientEditText.getText());
        } else if (mode == MODE_INSTITUTION_RECIPIENTS) {
            searchRecipientEditText.setVisibility(View.GONE);
            searchRecipientEditText.removeTextChangedListener(textWatcher);
            updateInstitutionsList();
        } else if (mode == MODE_ADMINS_AND_TEACHERS_RECIPIENTS_PTO) {
            searchRecipientEditText.setVisibility(View.VISIBLE);
            searchRecipientEditText.addTextChangedListener(textWatcher);
            searchRecipientEditText.setText(searchRecipientEditText.getText());
        }
    }

    /**
     * The host activity must implement Listener; otherwise attaching fails with a
     * ClassCastException that names the requirement.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (Listener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement "
                    + RecipientsListFragment.class.getSimpleName() + ".Listener");
        }
    }

    /**
     * In multiple mode, toggles the clicked entry in the list for its type and redraws; in single
     * mode, records it and finishes at once.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Object objectAtPosition = recipientsListBaseAdapter.getItem(position);
        if (isSelectMultiple) {
            if (objectAtPosition instanceof Student) {
                boolean selected = false;
                for (Student student : selectedStudents) {
                    // Matches by id and, when found, swaps in the stored instance, so the remove
                    // below deletes exactly that element.
                    if (student.getId().longValue() == ((Student) objectAtPosition).getId().longValue()) {
                        objectAtPosition = student;
                        selected = true;
                        break;
                    }
                }

                // Example: clicking student id 7 with no id 7 selected adds it; clicking it again
                // finds the stored copy and removes it.
                if (!selected) {
                    selectedStudents.add((Student) objectAtPosition);
                } else {
                    selectedStudents.remove(objectAtPosition);
                }
            } else {
                if (objectAtPosition instanceof CommunicationGroup) {
                    boolean selected = false;
                    for (CommunicationGroup group : selectedGroups) {
                        if (group.getId().longValue() == ((CommunicationGroup) objectAtPosition).getId().longValue()) {
                            objectAtPosition = group;
                            selected = true;
                            break;
                        }
                    }

                    if (!selected) {
                        selectedGroups.add((CommunicationGroup) objectAtPosition);
                    } else {
                        selectedGroups.remove(objectAtPosition);
                    }
                } else if (objectAtPosition instanceof Institution) {
                    boolean selected = false;
                    for (Institution institution : selectedInstitutions) {
                        if (institution.getId().longValue() == ((Institution) objectAtPosition).getId().longValue()) {
                            objectAtPosition = institution;
                            selected = true;
                            break;
                        }
                    }

                    if (!selected) {
                        selectedInstitutions.add((Institution) objectAtPosition);
                    } else {
                        selectedInstitutions.remove(objectAtPosition);
                    }
                } else if (objectAtPosition instanceof Adult) {
                    boolean selected = false;
                    for (Adult adult : selectedAdults) {
                        if (adult.getId().longValue() == ((Adult) objectAtPosition).getId().longValue()) {
                            objectAtPosition = adult;
                            selected = true;
                            break;
                        }
                    }

                    if (!selected) {
                        selectedAdults.add((Adult) objectAtPosition);
                    } else {
                        selectedAdults.remove(objectAtPosition);
                    }
                }
            }

            // Rebuilds the checked rows and the accept button from the updated lists.
            adaptSelectedItems();
        } else {
            // Adds only to the list for the entry's own type. acceptSelection then reports by
            // mode, so the entry reaches the callback only when its type matches the mode.
            if (objectAtPosition instanceof Student) {
                selectedStudents.add((Student) objectAtPosition);
            } else if (objectAtPosition instanceof CommunicationGroup) {
                selectedGroups.add((CommunicationGroup) objectAtPosition);
            } else if (objectAtPosition instanceof Institution) {
                selectedInstitutions.add((Institution) objectAtPosition);
            } else if (objectAtPosition instanceof Adult) {
                selectedAdults.add((Adult) objectAtPosition);
            }
            acceptSelection();
        }
    }

    /**
     * Loads students for the search on a worker thread through the host and adds the user's own
     * children from DB. It then filters them and installs a new adapter on the main thread.
     */
    public void updateStudentsList(final String searchString) {
        new AsyncTask<String, Void, List<Student>>() {

            @Override
            protected List<Student> doInBackground(String... params) {
                String searchString = params[0];
                List<Student> students = listener.onLoadStudents(searchString);
                // A null from the host counts as no matches, so students is never null past here.
                if (students == null) {
                    students = new ArrayList<>();
                }
                List<DB.PersonFields> childrenDBPersonFields = db.getUsersChildrenList();
                if (childrenDBPersonFields != null) {
                    // Children the host already returned, matched by id, are skipped; the others
                    // become new Student objects built from the DB fields. Example: the host
                    // returns ids {3, 5} and the children are {5, 9}, so only 9 is added, giving
                    // {3, 5, 9}.
                    for (DB.PersonFields child : childrenDBPersonFields) {
                        boolean alreadyExists = false;
                        for (Student student : students) {
                            if (student.getId().longValue() == child.getId()) {
                                alreadyExists = true;
                                break;
                            }
                        }

                        if (!alreadyExists) {
                            Student student = new Student();
                            student.setId(child.getId());
                            student.setType(child.type);
                            student.setBirthday(child.birthday);
                            student.setFirstname(child.firstName);
                            student.setLastname(child.lastName);
                            student.setSex(child.sex);
                            students.add(student);
                        }
                    }
                }

                return students;
            }

            @Override
            protected void onPostExecute(List<Student> students) {
                // Results that arrive after the fragment is detached are dropped, since getString
                // and getActivity need a host.
                if (isAdded()) {
                    if (students != null) {
                        // The not-found text quotes the search and shows only if the filtered list
                        // ends up empty.
                        listEmptyTextView.setText(String.format(getString(R.string.no_recipients_found), "'" + searchString + "'"));
                        recipientsListBaseAdapter = new RecipientsStudentListAdapter(getActivity(), filterStudents(students), isSelectMultiple);
                    } else {
                        listEmptyTextView.setText(getString(R.string.no_recipients));
                        recipientsListBaseAdapter = new RecipientsStudentListAdapter(getActivity());
                    }
                    adaptSelectedItems();
                    super.onPostExecute(students);
                }
            }
        }.execute(searchString);
    }

    /**
     * Returns a new list for STUDENTS and RELATIVES, but the incoming list itself for ALL and the
     * double-role filter.
     */
    private List<Student> filterStudents(List<Student> incomingStudents) {
        List<Student> filteredStudents = new ArrayList<>();

        switch (selectedFilter) {
            // STUDENTS keeps only registered students; RELATIVES keeps students whose primary
            // contact exists and is registered.
            case "STUDENTS":
                for (Student student : incomingStudents) {
                    if (student.isRegistered()) {
                        filteredStudents.add(student);
                    }
                }
                return filteredStudents;
            case "RELATIVES":
                for (Student student : incomingStudents) {
                    Adult primaryContact = student.getPrimaryContact();
                    if (primaryContact != null && primaryContact.isRegistered()) {
                        filteredStudents.add(student);
                    }
                }
                return filteredStudents;
            case "ALL":
            case "DOUBLE_ROLE_PARENT_TEACHER":
                return incomingStudents;
            default:
                // An unknown filter string from the arguments ends here, thrown from onPostExecute
                // on the main thread.
                throw new IllegalArgumentException(TAG + ": wrong filter option");
        }
    }

    /**
     * Same flow as the students loader, without merging or filtering. A null from the host gives
     * an empty adapter and the generic empty text.
     */
    public void updateTeachersList(final String searchString) {
        new AsyncTask<String, Void, List<Adult>>() {

            @Override
            protected List<Adult> doInBackground(String... params) {
                String searchString = params[0];
                return listener.onLoadTeachers(searchString);
            }

            @Override
            protected void onPostExecute(List<Adult> adults) {
                if (isAdded()) {
                    if (adults != null) {
                        listEmptyTextView.setText(String.format(getString(R.string.no_recipients_found), "'" + searchString + "'"));
                        recipientsListBaseAdapter = new RecipientsAdultListAdapter(getActivity(), adults, isSelectMultiple);
                    } else {
                        listEmptyTextView.setText(getString(R.string.no_recipients));
                        recipientsListBaseAdapter = new RecipientsAdultListAdapter(getActivity());
                    }
                    adaptSelectedItems();
                    super.onPostExecute(adults);
                }
            }
        }.execute(searchString);
    }

    /**
     * Like updateTeachersList but asks the host for admins and teachers; only reached in
     * MODE_ADMINS_AND_TEACHERS_RECIPIENTS_PTO.
     */
    public void updateAdminsAndTeachersList(final String searchString) {
        new AsyncTask<String, Void, List<Adult>>() {

            @Override
            protected List<Adult> doInBackground(String... params) {
                String searchString = params[0];
                return listener.onLoadAdminsAndTeachersPTO(searchString);
            }

            @Override
            protected void onPostExecute(List<Adult> adults) {
                if (isAdded()) {
                    if (adults != null) {
                        listEmptyTextView.setText(String.format(getString(R.string.no_recipients_found), "'" + searchString + "'"));
                        recipientsListBaseAdapter = new RecipientsAdultListAdapter(getActivity(), adults, isSelectMultiple);
                    } else {
                        listEmptyTextView.setText(getString(R.string.no_recipients));
                        recipientsListBaseAdapter = new RecipientsAdultListAdapter(getActivity());
                    }
                    adaptSelectedItems();
                    super.onPostExecute(adults);
                }
            }
        }.execute(searchString);
    }

    /**
     * Loads the host's classes without a search; a null result gives an empty adapter, and the
     * empty text is left as it was.
     */
    public void updateClassesList() {
        new AsyncTask<Void, Void, List<CommunicationGroup>>() {

            @Override
            protected List<CommunicationGroup> doInBackground(Void... params) {
                return listener.onLoadOwnClasses();
            }

            @Override
            protected void onPostExecute(List<CommunicationGroup> communicationGroups) {
                if (isAdded()) {
                    if (communicationGroups != null) {
                        recipientsListBaseAdapter = new RecipientsCommGroupListAdapter(getActivity(), communicationGroups, isSelectMultiple);
                    } else {
                        recipientsListBaseAdapter = new RecipientsCommGroupListAdapter(getActivity());
                    }
                    adaptSelectedItems();
                    super.onPostExecute(communicationGroups);
                }
            }
        }.execute();
    }

    /**
     * Same flow as updateClassesList, for institutions.
     */
    public void updateInstitutionsList() {
        new AsyncTask<Void, Void, List<Institution>>() {
            @Override
            protected List<Institution> doInBackground(Void... voids) {
                return listener.onLoadInstitutions();
            }

            @Override
            protected void onPostExecute(List<Institution> institutions) {
                if (isAdded()) {
                    if (institutions != null) {
                        recipientsListBaseAdapter = new RecipientsInstitutionListAdapter(getActivity(), institutions, isSelectMultiple);
                    } else {
                        recipientsListBaseAdapter = new RecipientsInstitutionListAdapter(getActivity());
                    }
                    adaptSelectedItems();
                    super.onPostExecute(institutions);
                }
            }
        }.execute();
    }

    /**
     * Installs the current adapter and shows the empty text only for zero rows. In multiple mode
     * it also restores the checked rows from the selection lists. It needs
     * recipientsListBaseAdapter to be set, so it is reached only after a loader has finished.
     */
    public void adaptSelectedItems() {
        listView.setAdapter(recipientsListBaseAdapter);
        if (recipientsListBaseAdapter.getCount() != 0) {
            listEmptyTextView.setVisibility(View.GONE);
        } else {
            listEmptyTextView.setVisibility(View.VISIBLE);
        }
        if (isSelectMultiple) {
            // Checks are positional, so they are cleared and rebuilt every time the adapter
            // changes.
            listView.clearChoices();
            if (recipientsListBaseAdapter instanceof RecipientsStudentListAdapter) {
                List<Student> students = ((RecipientsStudentListAdapter) recipientsListBaseAdapter).getStudents();
                // Moves the selection to the top of the student and adult lists: matching rows are
                // removed and the whole selection is inserted at index 0. Example: rows [A, B, C]
                // with C selected become [C, A, B], and row 0 is checked. Selected entries missing
                // from the current results are still inserted, so earlier picks stay visible
                // during a new search.
                List<Student> toBeMoved = new ArrayList<>();
                for (int i = 0; i < students.size(); i++) {
                    for (Student student : selectedStudents) {
                        if (student.getId().longValue() == students.get(i).getId().longValue()) {
                            toBeMoved.add(students.get(i));
                        }
                    }
                }
                students.removeAll(toBeMoved);
                students.addAll(0, selectedStudents);
                adjustSelectedEntries(selectedStudents.toArray());
            } else if (recipientsListBaseAdapter instanceof RecipientsCommGroupListAdapter) {
                List<CommunicationGroup> groups = ((RecipientsCommGroupListAdapter) recipientsListBaseAdapter).getCommunicationGroups();
                // Groups keep their order; each row whose id is in selectedGroups is checked in
                // place.
                for (int i = 0; i < groups.size(); i++) {
                    for (CommunicationGroup communicationGroup : selectedGroups) {
                        if (communicationGroup.getId().longValue() == groups.get(i).getId().longValue()) {
                            listView.setItemChecked(i, true);
                        }
                    }
                }
                // Accept is usable only while at least one group is selected.
                if (!selectedGroups.isEmpty()) {
                    acceptRecipientsButton.setEnabled(true);
                } else {
                    acceptRecipientsButton.setEnabled(false);
                }
            } else if (recipientsListBaseAdapter instanceof RecipientsInstitutionListAdapter) {
                List<Institution> institutions = ((RecipientsInstitutionListAdapter)recipientsListBaseAdapter).getInstitutions();
                // Institutions are checked in place by id, the same way as groups.
                for (int i = 0; i < institutions.size(); i++) {
                    for (Institution institution : selectedInstitutions) {
                        if (institution.getId().longValue() == institutions.get(i).getId().longValue()) {
                            listView.setItemChecked(i, true);
                        }
                    }
                }
                if (!selectedInstitutions.isEmpty()) {
                    acceptRecipientsButton.setEnabled(true);
                } else {
                    acceptRecipientsButton.setEnabled(false);
                }
            } else if (recipientsListBaseAdapter instanceof RecipientsAdultListAdapter) {
                List<Adult> adults = ((RecipientsAdultListAdapter) recipientsListBaseAdapter).getAdults();
                List<Adult> toBeMoved = new ArrayList<>();
                for (int i = 0; i < adults.size(); i++) {
                    for (Adult adult : selectedAdults) {
                        if (adult.getId().longValue() == adults.get(i).getId().longValue()) {
                            toBeMoved.add(adults.get(i));
                        }
                    }
                }
                adults.removeAll(toBeMoved);
                adults.addAll(0, selectedAdults);
                adjustSelectedEntries(selectedAdults.toArray());
            }
            // Redraws the list after the reordering and check changes.
            recipientsListBaseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks the first selectedEntries.length rows, which relies on the caller having moved the
     * selection to the front. An empty selection disables accept.
     */
    public void adjustSelectedEntries(Object[] selectedEntries) {
        if (selectedEntries.length == 0) {
            acceptRecipientsButton.setEnabled(false);
        } else {
            acceptRecipientsButton.setEnabled(true);
            for (int idx = 0; idx < selectedEntries.length; idx++) {
                listView.setItemChecked(idx, true);
            }
        }
    }

    /**
     * Implemented by the host activity. The five load methods are called from
     * AsyncTask.doInBackground, so they run off the main thread, and a null return is treated as
     * no results. businessFinished is called from acceptSelection.
     */
    public interface Listener {
        List<Student> onLoadStudents(String searchString);

        List<CommunicationGroup> onLoadOwnClasses();

        List<Adult> onLoadTeachers(String searchString);

        List<Adult> onLoadAdminsAndTeachersPTO(String searchString);

        List<Institution> onLoadInstitutions();

        void businessFinished();
    }

    /**
     * One method is called per acceptSelection, chosen by the current mode, and it receives the
     * fragment's own selection list.
     */
    public interface RecipientsSelectedListener {

        void onStudentsSelected(ArrayList<Student> selectedStudents);

        void onGroupsSelected(ArrayList<CommunicationGroup> selectedGroups);

        void onTeachersSelected(ArrayList<Adult> selectedAdults);

        void onCCsSelected(ArrayList<Adult> selectedCCs);

        void onInstitutionsSelected(ArrayList<Institution> selectedInstitutions);
    }
}
