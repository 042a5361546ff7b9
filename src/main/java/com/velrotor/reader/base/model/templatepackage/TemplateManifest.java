package com.velrotor.reader.base.model.templatepackage;

import com.velrotor.reader.base.utils.storage.Storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okio.BufferedSource;
import okio.Okio;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The manifest of a customer's article template package, stored at
 * "templates/CUSTOMER/FOLDER_ID/manifest.json" as {"version":int,"files":[names in that folder]}.
 */
public class TemplateManifest {

    private final String mCustomer;
    private final String mFolderId;
    private TemplateManifest(String customer, String folderId) {
        mCustomer = customer;
        mFolderId = folderId;
    }

    public static String getManifestFile(String customer, String folderId) {
        return "templates/" + customer + "/" + folderId + "/manifest.json";
    }

    /** Throws FileNotFoundException when the package of that customer and folder is not stored, IOException when its manifest is no JSON. */
    public static TemplateManifest initTemplateManifest(String customer, String folderId) throws IOException {
        File file = Storage.getInstance().getFile(getManifestFile(customer, folderId));
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            new JSONObject(source.readUtf8());
            return new TemplateManifest(customer, folderId);
        } catch (JSONException e) {
            throw new IOException("Invalid template manifest " + file, e);
        }
    }

    public String getCustomer() {
        return mCustomer;
    }

    public String getFolderId() {
        return mFolderId;
    }
}
