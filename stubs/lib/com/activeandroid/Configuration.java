// Stand-in for ActiveAndroid's Configuration: the database name and version, models and serializers to use.
package com.activeandroid;

import android.content.Context;

import com.activeandroid.serializer.TypeSerializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Configuration {
    final Context context;
    final String databaseName;
    final int databaseVersion;
    final List<Class<? extends Model>> models;
    final List<Class<? extends TypeSerializer>> serializers;

    private Configuration(Builder b) {
        context = b.context;
        databaseName = b.databaseName;
        databaseVersion = b.databaseVersion;
        models = b.models;
        serializers = b.serializers;
    }

    public static class Builder {
        private final Context context;
        /**
         * These defaults are fixed here, unlike ActiveAndroid's builder, which first reads the
         * AA_DB_NAME and AA_DB_VERSION meta-data from the manifest.
         */
        private String databaseName = "Application.db";
        private int databaseVersion = 1;
        private final List<Class<? extends Model>> models = new ArrayList<>();
        private final List<Class<? extends TypeSerializer>> serializers = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setDatabaseName(String databaseName) {
            this.databaseName = databaseName;
            return this;
        }

        public Builder setDatabaseVersion(int databaseVersion) {
            this.databaseVersion = databaseVersion;
            return this;
        }

        public Builder addModelClasses(Class<? extends Model>... modelClasses) {
            models.addAll(Arrays.asList(modelClasses));
            return this;
        }

        public Builder addTypeSerializers(Class<? extends TypeSerializer>... typeSerializers) {
            serializers.addAll(Arrays.asList(typeSerializers));
            return this;
        }

        public Configuration create() {
            return new Configuration(this);
        }
    }
}
