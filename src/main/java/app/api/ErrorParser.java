package app.api;

import res.StringIds;
import app.walkie.helper.StringResources;

import com.prisania.walktalkie.entity.ErrorEntity;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Turns a non-2xx Retrofit response into an ErrorEntity that is never null.
 */
public abstract class ErrorParser {

    /**
     * Convierte el errorBody en un ErrorEntity, con manejo especial para errores 500.
     *
     * @param retrofit Instancia de Retrofit para obtener el convertidor
     * @param response Respuesta de error de Retrofit
     * @return El ErrorEntity con el mensaje del error
     */
    public static ErrorEntity parseError(Retrofit retrofit, Response<?> response) {
        // Uses the given Retrofit's converter so the error body is read with the same Gson
        // settings as normal responses.
        Converter<ResponseBody, ErrorEntity> errorConverter =
                retrofit.responseBodyConverter(ErrorEntity.class, new Annotation[0]);

        ErrorEntity errorEntity;
        try {
            // Intenta convertir el cuerpo del error a ErrorEntity
            errorEntity = errorConverter.convert(response.errorBody());

            // Verifica si el código de respuesta es 500 y reemplaza el mensaje
            if (response.code() == 500) {
                // For 500 the server message is always replaced with the localised internal-error
                // text, even if parsing succeeded.
                errorEntity.setMessage(StringResources.getString(StringIds.internalError));
            }
        } catch (IOException | RuntimeException e) {
            // Si falla la conversión, devuelve un ErrorEntity genérico
            // JSON of another shape is such a failure too; Gson reports it unchecked.
            errorEntity = new ErrorEntity();

            // Si el código de respuesta es 500, usa un mensaje genérico
            if (response.code() == 500) {
                // On a parse failure for other codes the entity keeps no message, so onError
                // receives null.
                errorEntity.setMessage(StringResources.getString(StringIds.internalError));
            }
        }

        return errorEntity;
    }
}
