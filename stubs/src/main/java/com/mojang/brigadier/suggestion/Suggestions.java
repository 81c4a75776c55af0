// Stand-in for Brigadier's Suggestions: the sorted completions for the typed input.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;

public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = new ArrayList<>(list);
        this.list.sort(String.CASE_INSENSITIVE_ORDER);
    }

    public List<String> getList() { return list; }
}
