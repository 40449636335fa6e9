/*
 * Configures the Parse client from string resources and publishes the new manager through a shared
 * BehaviorSubject that getInstance reads. getQcmUrlFromBusinessName queries the business class for
 * rows whose name equals the key. It returns the urlQCM of the first matching row as a Single that
 * runs on the io scheduler.
 */
package com.zerog.ejoy

import android.content.Context
import com.parse.Parse
import com.parse.ParseInstallation
import com.parse.ParseObject
import com.parse.ParseQuery
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.io.IOException

class ParseManager(context: Context) {

    companion object {
        private const val BUSINESS_CLASS_NAME = "Entreprise"
        private var subject = BehaviorSubject.create<ParseManager>()
        fun getInstance(): ParseManager {
            // Blocks the caller until a manager exists; after that the subject replays the latest
            // one at once.
            return subject.blockingFirst()
        }
    }

    enum class EBusinessField(val field: String) {
        FIELD_NAME("name"),
        FIELD_URL_QCM("urlQCM")
    }

    init {
        val config = Parse.Configuration.Builder(context)
                .applicationId(context.getString(R.string.back4app_app_id))
                .clientKey(context.getString(R.string.back4app_client_key))
                .server(context.getString(R.string.back4app_server_url))
                .build()

        Parse.initialize(config)

        ParseInstallation.getCurrentInstallation().apply { saveInBackground() }

        // Emitted last, so getInstance never returns a manager before Parse.initialize has run.
        subject.onNext(this)
    }

    fun getQcmUrlFromBusinessName(key: String): Single<String> {
        val query = ParseQuery.getQuery<ParseObject>(BUSINESS_CLASS_NAME)
        query.whereEqualTo(EBusinessField.FIELD_NAME.field, key)
        // The query runs once the Single is subscribed; a failure reaches the subscriber, and one that
        // comes after a dispose is dropped.
        return Single.create<List<ParseObject>> { emitter ->
            query.findInBackground { rows, error -> if (error == null) emitter.onSuccess(rows) else emitter.tryOnError(error) }
        }.flatMap {
            // An empty result and a row without urlQCM both fail with NoSuchCodeException, an
            // IOException subtype.
            it.firstOrNull()?.getString(EBusinessField.FIELD_URL_QCM.field)
                    ?.let { Single.just(it) } ?: Single.error<String>(NoSuchCodeException("no such code: $key"))
        }.subscribeOn(Schedulers.io())
    }

    class NoSuchCodeException(message: String) : IOException(message)
}
