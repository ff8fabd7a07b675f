/*
 * Provides typed get and save helpers over a ParameterTable that holds every setting keyed by its
 * CoreParameter type; subclasses build named settings on top of them. Reads pass a string default
 * to the table and cast the returned BaseParameter to the expected subtype, so reading a type as a
 * subtype other than the one returned throws ClassCastException. Every write goes through
 * insertOrUpdate.
 */
package app.playback.settings

import app.events.bus.EventPublisher
import app.storage.tables.ParameterTable
import com.branera.core.model.CoreParameter
import com.branera.core.model.param.BaseParameter
import com.branera.core.model.param.BooleanParameter
import com.branera.core.model.param.DateTimeParameter
import com.branera.core.model.param.IntegerParameter
import com.branera.core.model.param.ParameterType
import com.branera.core.model.param.StringParameter
import org.joda.time.DateTime

/**
 * Base class to store parameters.
 */
abstract class ParameterStore(val parameterDao: ParameterTable, val eventBus: EventPublisher) {

    fun getParameter(type: CoreParameter, default: String = ""):
            BaseParameter<out Any?> = parameterDao.get(type, default)

    /**
     * The Boolean default is passed as the string 1 or 0; for example, true becomes "1".
     */
    fun getBooleanParameter(type: CoreParameter, value: Boolean = false) =
            (getParameter(type, (if (value) 1 else 0).toString())) as BooleanParameter

    /**
     * Calls the table directly. A null default becomes an empty string, and a DateTime default is
     * passed in its toString form.
     */
    fun getDateTimeParameter(type: CoreParameter, value: DateTime?) =
            (parameterDao.get(type, value?.toString() ?: "")) as DateTimeParameter

    fun getIntegerParameter(type: CoreParameter) = (getParameter(type)) as IntegerParameter
    fun getStringParameter(type: CoreParameter) = (getParameter(type)) as StringParameter

    fun saveParameter(baseParameter: BaseParameter<out Any?>) {
        parameterDao.insertOrUpdate(baseParameter)
    }

    fun saveBooleanParameter(type: CoreParameter, value: Boolean) =
            saveParameter(BooleanParameter(type, value))

    /**
     * A null value is stored as defaultIfValueNull, which itself defaults to the time of the call.
     */
    fun saveDateTimeParameter(type: CoreParameter, value: DateTime?, defaultIfValueNull: DateTime = DateTime.now()) =
            saveParameter(DateTimeParameter(type, value ?: defaultIfValueNull))

    /**
     * Unlike the other savers, this one passes a null Int straight to IntegerParameter without
     * substituting a value.
     */
    fun saveIntegerParameter(type: ParameterType, value: Int?) =
            saveParameter(IntegerParameter(type, value))

    /**
     * Null is stored as the empty string, so string values written here are never null.
     */
    fun saveStringParameter(type: CoreParameter, value: String?) =
            saveParameter(StringParameter(type, value ?: ""))
}
