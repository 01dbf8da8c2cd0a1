/*
 * List fragment for a single-choice page. It finds its page by the key stored in its arguments,
 * asking the host activity, which must implement PageCallbacks. It shows the page's choices and
 * restores the checks from the page data. A tap writes the selection into the page and calls
 * notifyDataChanged, so the model reloads dependent pages. Subclasses change the choice mode, what
 * counts as chosen and how a tap is stored.
 */
package com.valbeno.android.mycar.wizard.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.valbeno.android.mycar.wizard.model.Page;
import com.valbeno.android.mycar.wizard.model.SingleFixedChoicePage;

/**
 * The list of a choice page's choices; a tap stores the choice in the page. The activity hands the page by key.
 */
public class SingleChoiceFragment extends ListFragment {

    /**
     * Must be implemented by the host activity, or the cast in onViewCreated throws
     * ClassCastException.
     */
    public interface PageCallbacks {
        Page onGetPage(String key);
    }

    /**
     * Set in onViewCreated, so it is null before the view exists.
     */
    protected SingleFixedChoicePage mPage;

    public static SingleChoiceFragment create(String key) {
        return withKey(new SingleChoiceFragment(), key);
    }

    /**
     * The key travels in the arguments, so a fragment recreated by the system can find its page
     * again.
     */
    static <F extends Fragment> F withKey(F fragment, String key) {
        Bundle args = new Bundle();
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }

    protected int getChoiceMode() {
        return ListView.CHOICE_MODE_SINGLE;
    }

    protected boolean isChosen(String choice) {
        // The choice is the receiver, so a null selected value simply gives false.
        return choice.equals(mPage.getSelectedValue());
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The page returned for this key must be a SingleFixedChoicePage, or the cast throws.
        mPage = (SingleFixedChoicePage) ((PageCallbacks) requireActivity()).onGetPage(requireArguments().getString("key"));
        boolean single = getChoiceMode() == ListView.CHOICE_MODE_SINGLE;
        // The row layout follows the choice mode: radio rows for single, check rows for multiple.
        setListAdapter(new ArrayAdapter<>(requireContext(), single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, mPage.getChoices()));
        getListView().setChoiceMode(getChoiceMode());
        // Restores the checked rows from the stored data, for example after recreation.
        for (int i = 0; i < mPage.getChoices().size(); i++) {
            getListView().setItemChecked(i, isChosen(mPage.getChoices().get(i)));
        }
    }

    @Override
    public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
        // The position maps straight into the choices list, which also backs the adapter.
        mPage.setValue(mPage.getChoices().get(position));
        // Lets the model reload pages depending on this one and inform its listener.
        mPage.notifyDataChanged();
    }
}
