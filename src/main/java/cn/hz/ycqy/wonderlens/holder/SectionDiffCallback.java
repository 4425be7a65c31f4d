/*
 * Supplies DiffUtil with the comparison rules for two lists of section wrappers. setLists must run
 * before the diff is computed, and a null list counts as empty. Items are the same when their ids
 * are equal. Contents are compared by kind: two section wrappers always match and a section never
 * matches a non-section. Two non-section wrappers are compared entry by entry over their child
 * maps.
 */
package cn.hz.ycqy.wonderlens.holder;

import cn.hz.ycqy.wonderlens.bean.PageData;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class SectionDiffCallback extends android.support.v7.util.DiffUtil.Callback {

    LinkedList<PageData.SectionWrapper> oldList;
    LinkedList<PageData.SectionWrapper> newList;

    // Null values are treated as empty strings when comparing.
    private boolean contentMatches(HashMap<String, Object> oldContent, HashMap<String, Object> newContent) {
        // After the sizes match, only old keys are looked up. Example: {"t": null} matches {"t":
        // ""} because null becomes "". {"t": 1} does not match {"t": "1"}, because Integer.equals
        // on a String is false.
        if (oldContent.size() != newContent.size()) {
            return false;
        }

        for (Map.Entry<String, Object> entry : oldContent.entrySet()) {
            Object oldValue = entry.getValue();
            Object newValue = newContent.get(entry.getKey());

            oldValue = oldValue == null ? "" : oldValue;
            newValue = newValue == null ? "" : newValue;
            if (!oldValue.equals(newValue)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int getOldListSize() {
        return oldList == null ? 0 : oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList == null ? 0 : newList.size();
    }

    public void setLists(LinkedList<PageData.SectionWrapper> oldList, LinkedList<PageData.SectionWrapper> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity rests only on getId equality, so reordered sections with the same id are
        // treated as moves rather than removals and inserts.
        return oldList.get(oldItemPosition).getId().equals(newList.get(newItemPosition).getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        PageData.SectionWrapper oldWrapper = oldList.get(oldItemPosition);
        PageData.SectionWrapper newWrapper = newList.get(newItemPosition);

        // Section wrappers are compared only by kind, so DiffUtil never reports their contents as
        // changed.
        if (oldWrapper.isSection()) {
            return newWrapper.isSection();
        } else {
            if (newWrapper.isSection()) {
                return false;
            } else {
                HashMap<String, Object> oldContent = oldWrapper.getChild();
                HashMap<String, Object> newContent = newWrapper.getChild();

                return contentMatches(oldContent, newContent);
            }
        }
    }
}
