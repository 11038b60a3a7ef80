package com.nortetia.domain.executor;

/**
 * Интерфейс, который предоставляет методы для запуска обработки интерактора.
 */
public interface ThreadExecutor {
    // === публичные методы ========================================================================================== //

    /**
     * {@code override} Метод вызывается для запуска обработки интерактора.
     *
     * @param runnable - {@link Runnable} начало обработки интерактора.
     */
    public abstract void execute(final Runnable runnable);

    /**
     * {@code override} Метод вызывается для запуска обработки интерактора.
     * Через необходимое количество миллисекунд.
     *
     * @param runnable - {@link Runnable} начало обработки интерактора.
     * @param delayMillis - необходимое количество миллисекунд
     */
    public abstract void execute(final Runnable runnable, long delayMillis);
}
