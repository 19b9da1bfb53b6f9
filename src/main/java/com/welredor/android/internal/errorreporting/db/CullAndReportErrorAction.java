/*
 * Wraps one cull-and-report request as a one-argument function for Room's withTransaction. invoke
 * receives the transaction's continuation and forwards it, with the stored DAO, entity, date and
 * attempt, to ErrorDao_Impl.invokeCullAndAttemptToReportError.
 */
package com.welredor.android.internal.errorreporting.db;

import com.welredor.android.internal.errorreporting.db.model.ErrorEntity;

import java.util.Date;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

// Transaction block that runs the base cullAndAttemptToReportError with the given continuation.
public final class CullAndReportErrorAction implements Function1 {
   public final ErrorDao_Impl dao;
   public final Date date;
   public final ErrorEntity entity;

   public CullAndReportErrorAction(ErrorDao_Impl dao, ErrorEntity entity, Date date, int attempt) {
      this.dao = dao;
      this.entity = entity;
      this.date = date;
      this.attempt = attempt;
   }

   @Override
   public final Object invoke(Object continuation) {
      return ErrorDao_Impl.invokeCullAndAttemptToReportError(dao, entity, date, attempt, (Continuation)continuation);
   }

   /**
    * Forwarded as the errorMaximum argument of the base method.
    */
   public final int attempt;
}
