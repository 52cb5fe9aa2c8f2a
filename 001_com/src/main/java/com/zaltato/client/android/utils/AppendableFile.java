/*
 * Serializes exercise data to JSON with Gson and appends it to a file in the app's external cache
 * directory. Each call opens the file, writes one record with no separator and closes it; IO
 * errors are ignored.
 */
package com.zaltato.client.android.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.zaltato.client.android.base.BaseExerciseData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class AppendableFile {

    File dataFile;

    public AppendableFile(Context context) {
        dataFile = new File(context.getExternalCacheDir(), "dataFile.ini");
    }

    /**
     * This method writes the data object to the file as a JSON
     * @param data
     */
    public void appendToFile(BaseExerciseData data) {
        Gson gson = new Gson();
        // Passing the base class as the type makes Gson serialize the fields declared on
        // BaseExerciseData.
        String json = gson.toJson(data, BaseExerciseData.class);
        try {
            if (!dataFile.exists()) {
                dataFile.createNewFile();
            }

            // Append mode keeps earlier records, and closing the writers flushes the buffer.
            try (FileWriter fileWritter = new FileWriter(dataFile, true);
                 BufferedWriter bufferWritter = new BufferedWriter(fileWritter)) {
                bufferWritter.write(json);
            }
        } catch (IOException e) {

        }
    }

}
