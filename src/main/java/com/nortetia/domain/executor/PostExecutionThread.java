package com.nortetia.domain.executor;

/**
 * Интерфейс, который представлет поток выполнения методов.
 */

public interface PostExecutionThread {
    // === публичные методы ========================================================================================== //

    /**
     * {@code override} Метод вызывается при начале обработки интерактора.
     *
     * @param runnable - {@link Runnable} начало обработки интерактора.
     */
    public abstract void post(Runnable runnable);

    /**
     * {@code override} Метод вызывается при начале обработки интерактора.
     * Через необходимое количество миллисекунд.
     *
     * @param runnable - {@link Runnable} начало обработки интерактора.
     * @param delayMillis - необходимое количество миллисекунд
     */
    public abstract void post(Runnable runnable, long delayMillis);

}
