package com.nortetia.data.exception;

/**
 * Исключение о том , что пользователь не имеет доступа к запрашиваемому ресурсу
 */
public class ForbiddenException extends Exception{
}
