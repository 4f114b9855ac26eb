/*
 * Builds a help screen as a vertical list of collapsible sections, all read from string and
 * integer array resources. onViewCreated wires the RecyclerView to a HelpAdapter over the list
 * from getHelpData, then sends a local menu-update broadcast. getHelpData makes one HelpItem per
 * section title and gets that section's rows through getHelpItemsList, which picks one of three
 * builders by index. Each builder pairs parallel resource arrays by index into row objects. Header
 * clicks come back through the adapter's listener as a position passed to
 * HelpAdapter.updateExpandedItem.
 */
package at.renvevik.ui.help;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import at.renvevik.R;
import at.renvevik.model.HelpAbsenceSectionItem;
import at.renvevik.model.HelpBaseSectionItem;
import at.renvevik.model.HelpCalendarSectionItem;
import at.renvevik.model.HelpItem;
import at.renvevik.model.HelpSymbolsSectionItem;
import at.renvevik.ui.help.adapters.HelpAdapter;
import at.renvevik.ui.help.adapters.HelpItemDecorator;

import java.util.ArrayList;
import java.util.List;

public class HelpFragment extends Fragment {

    public static final String TAG = HelpFragment.class.getSimpleName();

    /**
     * Kept in a field so the click lambda built in initViews can reach it; the lambda only runs on
     * a click, after the field is assigned.
     */
    private HelpAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, including a return from the back stack, so the sections are
        // rebuilt from resources and the first one is open again; the broadcast is also repeated
        // each time.
        initViews(view);
        sendBroadcastViewRestored();
    }

    private void initViews(View v) {
        RecyclerView recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));
        recyclerView.addItemDecoration(new HelpItemDecorator());
        // The listener ignores the clicked item and passes only its position.
        adapter = new HelpAdapter(getHelpData(), (item, position) -> adapter.updateExpandedItem(position));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sent in-process only, so only receivers registered with LocalBroadcastManager for a matching
     * filter get the category, action and menuItem extra.
     */
    private void sendBroadcastViewRestored() {
        Intent intent = new Intent();
        intent.addCategory("at.renvevik.menu");
        intent.setAction("at.renvevik.menu.update");
        intent.putExtra("menuItem", 9);
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent);
    }

    private List<HelpItem> getHelpData() {
        List<HelpItem> showHideList = new ArrayList<>();
        Context context = getContext();
        // A null context means the fragment is not attached; the screen then shows no sections
        // instead of failing.
        if (context == null) {
            return showHideList;
        }

        String[] sectionTitles = context.getResources().getStringArray(R.array.help_section_titles);

        // the first section is expanded by default
        for (int i = 0; i < sectionTitles.length; i++) {
            // The array index doubles as the section type, so title 0 gets the symbol rows, 1 the
            // absence rows and 2 the calendar rows.
            showHideList.add(new HelpItem(i, sectionTitles[i], getHelpItemsList(i), i == 0));
        }

        return showHideList;
    }

    /**
     * Only 0, 1 and 2 are handled; a fourth entry in help_section_titles reaches default with i =
     * 3, and the exception propagates out of onViewCreated.
     */
    private List<? extends HelpBaseSectionItem> getHelpItemsList(int sectionType) {
        switch (sectionType) {
            case 0:
                return getSymbolsItemsList();
            case 1:
                return getAbsenceItemsList();
            case 2:
                return getCalendarItemsList();
            default:
                throw new IllegalArgumentException("Illegal argument! Check strings.xml and HelpConstants.java");
        }
    }

    /**
     * Row i takes titles[i], codes[i] and colors[i]; with three entries in each array, three rows
     * are built.
     */
    private List<HelpSymbolsSectionItem> getSymbolsItemsList() {
        List<HelpSymbolsSectionItem> symbolsList = new ArrayList<>();
        Context context = getContext();
        if (context == null) {
            return symbolsList;
        }

        Resources resources = context.getResources();
        String[] sectionSymbolsTitles = resources.getStringArray(R.array.help_section_symbols_texts);
        int[] sectionSymbolsColors = resources.getIntArray(R.array.help_symbols_colors);
        String[] sectionSymbolsCodes = resources.getStringArray(R.array.help_section_symbol_codes);

        // A length mismatch fails here with IllegalStateException, before any row is built, rather
        // than as an index error or with rows quietly dropped.
        if (sectionSymbolsColors.length != sectionSymbolsTitles.length || sectionSymbolsColors.length != sectionSymbolsCodes.length) {
            throw new IllegalStateException("Number of symbols should be equal to number of colors for these symbols, same as for the number of text positions");
        }

        for (int i = 0; i < sectionSymbolsTitles.length; i++) {
            symbolsList.add(new HelpSymbolsSectionItem(sectionSymbolsTitles[i], sectionSymbolsCodes[i], sectionSymbolsColors[i]));
        }

        return symbolsList;
    }

    /**
     * The row constructor takes the description first and the letter second.
     */
    private List<HelpAbsenceSectionItem> getAbsenceItemsList() {
        List<HelpAbsenceSectionItem> absenceList = new ArrayList<>();
        Context context = getContext();
        if (context == null) {
            return absenceList;
        }

        Resources resources = context.getResources();
        String[] sectionAbsenceLetters = resources.getStringArray(R.array.help_section_absence_letters);
        String[] sectionAbsenceDescriptions = resources.getStringArray(R.array.help_section_absence_descriptions);

        if (sectionAbsenceLetters.length != sectionAbsenceDescriptions.length) {
            throw new IllegalStateException("Number of letters must be equal to number of descriptions");
        }

        for (int i = 0; i < sectionAbsenceLetters.length; i++) {
            absenceList.add(new HelpAbsenceSectionItem(sectionAbsenceDescriptions[i], sectionAbsenceLetters[i]));
        }

        return absenceList;
    }

    private List<HelpCalendarSectionItem> getCalendarItemsList() {
        List<HelpCalendarSectionItem> calendarList = new ArrayList<>();
        Context context = getContext();
        if (context == null) {
            return calendarList;
        }

        Resources resources = context.getResources();
        String[] sectionCalendarDescriptions = resources.getStringArray(R.array.help_section_calendar_descriptions);
        int[] sectionCalendarColors = resources.getIntArray(R.array.help_calendar_colors);

        // As above: unequal lengths throw before any row is built.
        if (sectionCalendarColors.length != sectionCalendarDescriptions.length) {
            throw new IllegalStateException("Number of colors must be equal to number of descriptions");
        }

        for (int i = 0; i < sectionCalendarDescriptions.length; i++) {
            calendarList.add(new HelpCalendarSectionItem(sectionCalendarDescriptions[i], sectionCalendarColors[i]));
        }

        return calendarList;
    }
}
