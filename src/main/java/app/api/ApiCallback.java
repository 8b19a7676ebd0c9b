package app.api;

/**
 * Every request in ApiCalls reports through exactly one of these three methods per call.
 */
public abstract class ApiCallback {
    // Método para manejar errores con código de error y mensaje
    public abstract void onError(int errorCode, String errorMessage);

    // Método para manejar fallos con el mensaje de la excepción
    public abstract void onFailure(String message);

    // Método para manejar el éxito con la respuesta recibida
    public abstract void onSuccess(Object response);


}
