package com.raizlabs.android.dbflow.structure;

// Stand-in for DBFlow 4's AsyncModel: here the work runs at once on the calling thread.

public class AsyncModel {

    private final BaseModel model;

    AsyncModel(BaseModel model) {
        this.model = model;
    }

    public void save() {
        model.save();
    }

    public void delete() {
        model.delete();
    }
}
