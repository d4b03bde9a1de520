package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import ru.cylavik.j2me.Application;

/**
 * Payment kept in the queue and saved as XML. Status codes, as getStatusName names them: 0 new, 1
 * checked, 2 committed, 3 done, 4 failed, 5 cancelled; 3 to 5 are final.
 */
public final class PaymentImpl implements Payment, Ordered {
	/** поля платежа */
	/** Id группы платежей */
	private Integer groupId = null;
	/** ID платежа */
	private Integer paymentId = null;
	/** ID транзакции платежа */
	private Integer transactionId = null;
	/** Статус платежа */
    private int status = 0;
    
    /** Поля заполнения платежа */
    private Hashtable fields = new Hashtable();
    /** Сумма с клиента */
    private Amount amount = new Amount(0L, 0L);

    /** Сумма провайдеру */
    private Amount totalAmount = new Amount(0L, 0L);
    /** Код ошибки выполнения платежа */
    private Integer errorCode = null;
    /** Описание ошибки */
    private String errorMessage = null;
    /** Id провайдера */
    private Integer providerId = null;
    /** Количество попыток */
    private int tryCount = 0;
    /** признак, что платеж не нужно проводить */
    private boolean skipProcessing = false;
    /** Дата создания платежа */
    private Date createdDate = null;
    /** Дата окончания обработки платежа */
    private Date finishedDate = null;
    /** Отправлен или нет */
    private boolean sent = false;
    /** признак отложения платежа до указанного периода */
    private boolean delayed = false;
    /** Дата, до которой отложен платеж */
    private Date delayedUntil = null;
    /** Количество ошибок при выполнении платежа */
    private int errorCount = 0;

    /**
     * Конструктор платежа из XML записи.
     * @param groupId Id группы платежей, в которой находится платеж
     * @param xml XML запись с параметрами платежа
     */
    public PaymentImpl(Integer groupId, byte[] xml) {
    	this.groupId = groupId;
    	// The id is getMpi() plus the group id, so 1000 and group 7 give 1007; groupId must not be
    	// null.
    	this.paymentId = new Integer(Application.getSettings().getMpi() + groupId.intValue());
    	this.createdDate = new Date();
    	// Parse errors leave unchecked through sneakyThrow, so this constructor can throw though
    	// it declares nothing.
    	loadFromXml(xml);
    }

    public PaymentImpl() {
    	createdDate = new Date();
    }
    
    public PaymentImpl(Integer providerId) {
    	this.providerId = providerId;
    	createdDate = new Date();
    }
    
    /**
     * Установить Id платежа
     */
    public final void setPaymentId(Integer paymentId) {
        this.paymentId = paymentId;
    }

    /**
     * Получить Id платежа
     * @return id платежа. Может быть null, если не установлен.
     */
    public final Integer getPaymentId() {
        return this.paymentId;
    }

    /**
     * Установить Id группы платежей 
     */
    public final void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    /**
     * Получить Id группы платежей 
     * @return id группы. Может быть null, если не установлен.
     */
    public final Integer getGroupId() {
        return this.groupId;
    }

    /**
     * Установить id транзакции платежа.
     */
    public final void setTransactionId(Integer transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Получить id транзакции платежа.
     */
    public final Integer getTransactionId() {
        return this.transactionId;
    }

    /**
     * Установить id провайдера платежа
     */
    public final void setProviderId(Integer providerId) {
        this.providerId = providerId;
    }

    /**
     * Получить id провайдера платежа 
     * @return id провайдера
     */
    public final Integer getProviderId() {
        return this.providerId;
    }

    /**
     * Установить статус платежа без каких-либо побочных действий.
     */
    public final void setStatus(int status) {
        this.status = status;
    }

    /**
     * Выставить статус платежа. При смене статуса сбрасывается счетчик попыток,
     * для завершенных платежей выставляется дата окончания обработки,
     * для новых она сбрасывается.
     * @param status New status of payment
     */
    public final void updateStatus(int status) {
    	// The log line names the payment by id, so nothing is logged before an id is set.
    	if (paymentId != null) {
    		Log.info("#" + paymentId.toString() + ": " + getStatusName(status));
    	}
    	// The try count restarts only on a real change of status.
    	if (this.status != status) {
    		tryCount = 0;
    	}
    	this.status = status;
    	// Each final status restamps the finish date, even when it was already set; going back to
    	// 0 clears it; 1 and 2 leave it as it is.
    	if (this.status == 3 ||
			this.status == 5 ||
			this.status == 4) {
    		this.finishedDate = new Date();
    	} else if (this.status == 0) {
    			this.finishedDate = null;
    	}
    }

    /**
     * Получить статус платежа.
     * @see #setStatus(int)
     * @return Payment status code 
     */
    public final int getStatus() {
        return status;
    }

    /**
     * Параметры платежа
     */
    public final void putField(String key, String value) {
        fields.put(key, value);
    }

    /**
     * Получить значение параметра
     * @param key Ключ хранения
     * @return Полученное значение
     */
    public final String getField(String key) {
        return (String) fields.get(key);
    }

    /**
     * Получить все поля платежа
     */
    public final Hashtable getFields() {
        // The live table is returned, so a caller's changes change this payment.
        return fields;
    }

    /**
     * Установить сумму с клиента и рассчитать по правилам комиссии
     * сумму провайдеру.
     * @see #setTotalAmount(Amount)
     */
    public final void setAmount(Amount amount) {
      applyAmount(amount, true);
    }

    /**
     * With checkLimits false only the client amount is stored; the provider amount stays as it was
     * and no limit is checked.
     */
    public final void applyAmount(Amount amount, boolean checkLimits) {
    	this.amount = amount;

        if (checkLimits) {
          /** Расчитываем сумму в зависимости от установленных правил по комиссии */
    	  this.totalAmount = this.amount.copy();
    	  try {
    	    Commission rule = null;
    	    if (this.providerId != null && Application.getCommissionList().findByProviderId(this.providerId) != null)
    		  rule = Application.getCommissionList().findByProviderId(this.providerId);
    	    if (rule != null) {
    	      Amount newAmount = this.amount.copy();
    	      // The range is picked by the client amount here but by the provider amount in
    	      // applyClientAmount, so near a limit the two directions may use different ranges.
    	      CommissionRange range = rule.findRange(newAmount);
    	      /** комиссия своя, расчитываем */
    	      if (range != null && !range.getValue().isZero()) {
    			  /** == 0 - отчисления в процентном соотношении */
    			  if (range.getType() == 0) {
    				  // Percent: 1000 at 5 gives 1000 * 95 / 100 = 950. Fixed: 1000 minus 30 gives
    				  // 970. A zero commission value leaves the amount unchanged.
    				  newAmount = newAmount.times(new Amount(100L).minus(range.getValue())).dividedBy(new Amount(100L));
    			  }
    			  else {
    				  /** иначе - отчисления в определенной сумме */
    				  newAmount = newAmount.minus(range.getValue());
    			  }
    			  // Zero or less is refused; the catch below wraps the message.
    			  if (newAmount.isLessOrEqual(new Amount(0L, 0L))) {
    				Log.error("Wrong newAmount: " + newAmount.toString());
    		    	throw new Exception("Сумма слишком мала для текущей комиссии.");
    		      }
    	      }
    	      this.totalAmount = newAmount;
    	    }
    	  }
    	  catch (Exception e) {
    		  // On any failure the client amount is already stored and the provider amount equals
    		  // it, since totalAmount was set to a copy before the rule was applied.
    		  throw sneakyThrow(new Exception("Ошибка расчета суммы оператора:\n" + e.getMessage()));
    	  }
    	  // Limits apply to the provider amount after commission; a failing check leaves both new
    	  // amounts in place.
    	  checkLimits();
        }
    }
    /**
     * Получить сумму платежа с клиента
     * @return Получаемая сумма
     * @see #setAmount(Amount)
     */
    public final Amount getAmount() {
    	return amount;
    }
    
    /**
     * Установить сумму провайдеру и рассчитать по правилам комиссии
     * сумму с клиента.
     * @param totalAmount Amount to set
     * @see #setAmount(Amount)
     */
    public final void setTotalAmount(Amount totalAmount) {
      applyClientAmount(totalAmount, true);
    }

    /**
     * Reverse of applyAmount: the client amount is derived from the provider amount. With
     * checkLimits false only the provider amount is stored.
     */
    public final void applyClientAmount(Amount totalAmount, boolean checkLimits) {
        this.totalAmount = totalAmount;
        if (checkLimits) {
          this.amount = this.totalAmount.copy();
          try {
            Commission rule = null;
      	    if (this.providerId != null && Application.getCommissionList().findByProviderId(this.providerId) != null)
      		  rule = Application.getCommissionList().findByProviderId(this.providerId);
      	    if (rule != null) {
              Amount amount = this.totalAmount.copy();

              CommissionRange range = rule.findRange(amount);
              // комиссия своя, расчитываем
              if (range != null && !range.getValue().isZero()) {
                // == 0 - отчисления в процентном соотношении
                if (range.getType() == 0) {
                    // Percent: 950 at 5 gives 950 * 100 / 95 = 1000; a value of 100 makes the
                    // divisor zero. Fixed: 970 plus 30 gives 1000.
                    this.amount =
                      amount.times(new Amount(100L)).dividedBy(new Amount(100L).minus(range.getValue()));
                } else
                  // иначе - отчисления в определенной сумме
                    this.amount =
                      amount.plus(range.getValue());
              } else
                this.amount = amount;
            }
          }
          catch (Exception e) {
            // On failure the provider amount is stored and the client amount equals it.
            throw sneakyThrow(new Exception("Ошибка расчета суммы с клиента:\n" + e.getMessage()));
          }
          // Limits are checked against the given provider amount, after the client amount is set.
          checkLimits();
    	}
    }

    /**
     * Получить сумму платежа провайдеру.
     * @return totalAmount Received amount
     * @see #setTotalAmount(Amount)
     */
    public final Amount getTotalAmount() {
        return totalAmount;
    }

    /**
     * Установить код ошибки платежа
     */
    public final void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Получить код ошибки платежа
     * @return код ошибки
     */
    public final Integer getErrorCode() {
        return this.errorCode;
    }

    /**
     * Установить описание ошибки платежа
     */
    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Получить описание ошибки платежа
     * @return текст ошибки
     */
    public final String getErrorMessage() {
    	return errorMessage;
    }

    /**
     * Получить полное описание ошибки платежа
     * @return текст ошибки
     */
    public final String getErrorDescription() {
    	StringBuffer result = new StringBuffer();
        // Code text first, then the message in brackets with no space between; empty when neither
        // is set.
        if (errorCode != null) {
        	result.append(errorCode + ": " + getErrorText(errorCode));
        }
        if (errorMessage != null) {
        	result.append("(" + errorMessage + ")");
        }
        return result.toString();
    }

    /**
     * Проверить, что сумма провайдеру не выходит за допустимые
     * для провайдера пределы.
     */
    private void checkLimits() {
      // No check without a provider id or when the provider list does not know it.
      if (providerId != null) {
        Destination provider = Application.getProviderList().findProvider(providerId);
        if (provider != null) {
        	/** Проверяем, что сумма не может быть меньше минимально допустимой */
        	if (totalAmount.isLessThan(provider.getMin()))
                throw sneakyThrow(new Exception("Сумма провайдеру меньше допустимой (" +
                  provider.getMin().toStringWithUnit() + ")"));

        	/** Проверяем, что сумма не может быть больше максимально допустимой */
        	if (totalAmount.isGreaterThan(provider.getMax()))
                throw sneakyThrow(new Exception("Сумма провайдеру больше допустимой (" +
                  provider.getMax().toStringWithUnit() + ")"));
        }
      }
    }

    /**
     * Set try count
     */
    public final void setTryCount(int tryCount) {
        this.tryCount = tryCount;
    }

    /**
     * Increment try count
     */
    public final void incrementTryCount() {
        this.tryCount++;
        Log.info("#" + paymentId + " try count: " + tryCount);
    }

    /**
     * Get try count
     * @return Try count
     */
    public final int getTryCount() {
        return this.tryCount;
    }

    /**
     * Установить признак, что платеж не нужно проводить
     * @param skipProcessing
     */
    public final void setSkipProcessing(boolean skipProcessing) {
        this.skipProcessing = skipProcessing;
    }

    /**
     * Получить признак, что платеж не нужно проводить
     * @return признак
     */
    public final boolean isSkipProcessing() {
        return skipProcessing;
    }

    /**
     * Установить дату создания платежа
     * @param createdDate
     */
    public final void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * Получить дату создания платежа
     * @return дата создания.
     */
    public final Date getCreatedDate() {
        return createdDate;
    }

    /**
     * Установить дату окончания обработки платежа
     * @param finishedDate
     */
    public final void setFinishedDate(Date finishedDate) {
        this.finishedDate = finishedDate;
    }

    /**
     * Получить дату окончания обработки платежа
     * @return дата окончания обработки.
     */
    public final Date getFinishedDate() {
        return finishedDate;
    }

    /**
     * Заполнить платеж из XML записи
     * @param xml XML запись
     */
    public final void loadFromXml(byte[] xml) {
      try {
          // The parser fills this object in place; any failure is rethrown unchecked.
          PaymentListParser parser = new PaymentListParser(this);
          parser.parse(
              new java.io.InputStreamReader(new ByteArrayInputStream(xml), Application.encoding)
            );
      }
      catch (Exception e) {
          throw sneakyThrow(e);
      }
    }
    
    /**
     * Преобразовать объект в XML representation of payment list
     * @return XML String
     */
    public final byte[] toBytes() {
    	// paymentId must be set: a null id fails here, and the catch rethrows with the XML built
    	// so far.
    	StringBuffer result = new StringBuffer();
    	try {
    		result.append("<?xml version=\"1.0\"?>");
    		result.append("<p>");
    		result.append("<i>" + paymentId.toString() + "</i>");
    		result.append("<s>" + Integer.toString(status) + "</s>");
    		result.append("<snd>" + (sent?"1":"0") + "</snd>");
    		result.append("<d>" + (delayed?"1":"0") + "</d>");
    		result.append("<ac>" + amount.toString() + "</ac>");
    		result.append("<ap>" + totalAmount.toString() + "</ap>");
            // Dates are written as milliseconds since the epoch; a missing date writes no element.
            if (createdDate != null) {
        			result.append("<ds>" + createdDate.getTime() + "</ds>");
            }
            if (finishedDate != null) {
                result.append("<df>" + finishedDate.getTime() + "</df>");
            }
            if (errorCode != null) {
        			result.append("<ec>" + errorCode.toString() + "</ec>");
            }
            if (errorMessage != null) {
        			result.append("<ed><![CDATA[" + errorMessage + "]]></ed>");
            }
            if (providerId != null) {
        			result.append("<pi>" + providerId.toString() + "</pi>");
            }
            if (transactionId != null) {
                result.append("<ti>" + this.transactionId + "</ti>");
            }

        	result.append("<tc>" + Integer.toString(tryCount) + "</tc>");
        	result.append("<erc>" + Integer.toString(errorCount) + "</erc>");
            // Written only when set, so a missing element means false.
            if (skipProcessing) {
          	  result.append("<ipfc>true</ipfc>");
            }
            Enumeration fieldNames = fields.keys();

            String name; 
            String value; 
            // Names are written unescaped, values escaped; field order follows the table
            // enumeration.
            while (fieldNames.hasMoreElements()) {
              	result.append("<f>");
            	value = null;
                name = (String) fieldNames.nextElement();
              	result.append("<n>" + name + "</n>");
           	    	if (fields.get(name) != null) {
          	    		value = (String) fields.get(name);
          	    			result.append("<v>" + FormatUtils.escapeXml(value) + "</v>");
            	    		}
              		result.append("</f>");
            	}

    		result.append("</p>");
    	    // Same encoding that loadFromXml reads with.
    	    return result.toString().getBytes(Application.encoding);
    	} catch(Exception e) {
            throw sneakyThrow(new Exception("Payment.getBytes:\n" + e.getMessage() + '\n' + result.toString()));
    	}
    }

    /**
     * Проверить возможность продолжения выполнения платежа.
     * Подходящим является платеж, который находится в очереди и:
     * завершен ошибкой, отменен, отложен или новый и еще не отправлен.
     */
    public final boolean isProcessable() {
    	// The queue list lock covers the membership test; a payment no longer in the queue is
    	// never processable.
    	synchronized (Application.getPaymentQueue().payments) {
            if (!Application.getPaymentQueue().payments.contains(this)) {
                return false;
            }
        	// Failed, cancelled, any delayed payment, or new and not yet sent; done and states 1
        	// and 2 qualify only when delayed. The due time is not looked at here.
        	if (status == 4 ||
        		status == 5 ||
                delayed ||
        		(status == 0 && !sent))
                return true;
            else
                return false;
    	}
    }

    /**
     * Проверить, что платеж находится в очереди и
     * завершен ошибкой или отменен.
     */
    public final boolean isTerminal() {
    	// Same queue membership rule; only failed and cancelled count, not done.
    	synchronized (Application.getPaymentQueue().payments) {
            if (!Application.getPaymentQueue().payments.contains(this)) {
                return false;
            }
        	if (status == 4 ||
        		status == 5)
                return true;
            else
                return false;
      	}
    }

    /**
     * Получить текстовое описание статуса
     * @return Status text
     */
    public final String getStatusText() {
        switch (status) {
        case 0:
            // Only a new payment shows as delayed; delayed payments in other statuses show that
            // status.
            if (delayed)
                return "Отложен";
            else
                return "В обработке (новый)";
        case 1:
                return "В обработке (проверен)";
        case 2:
            return "В обработке (отправлен)";
        case 3:
            return "Проведен";
        case 4:
            return "Завершен ошибкой";
        case 5:
            return "Отменен";
        default:
            return "Неизвестно";
        }
    }

    /**
     * Status names
     */
    public static String getStatusName(int status) {
        switch (status) {
        case 0:
            return "NEW";
        case 1:
                return "CHECKED";
        case 2:
            return "COMMITED";
        case 3:
            return "DONE";
        case 4:
            return "FAILED";
        case 5:
            return "CANCELLED";
        default:
            return "UNKNOWN";
        }
    }

    /**
     * Установить признак, что платеж был отправлен серверу
     * @param isSent
     */
    public final void setSent(boolean isSent) {
    	sent = isSent;
    }

    /**
     * Проверить, отправлен ли был платеж серверу
     * @return
     */
    public final boolean isSent() {
    	return sent;
    }

    /**
     * Установить признак, что платеж отложен
     * @param isDelayed
     */
    public final void setDelayed(boolean isDelayed) {
    	delayed = isDelayed;
    }

    /**
     * Проверить, что платеж находится в отложенном состоянии
     * @return
     */
    public final boolean isDelayed() {
    	return delayed;
    }

    /**
     * Получить время отложения
     * @return
     */
    public final Date getDelayedUntil() {
    	return delayedUntil;
    }
    
    /**
     * Сбросить время отложения платежа (переданная дата не используется)
     * @param delayedUntil
     */
    public final void clearDelayedUntil(Date delayedUntil) {
    	this.delayedUntil = null;
    }
    
    /**
     * Получить номер цели платежа 
     * @return
     */
    public final String getTarget() {
    	return this.getField("target");
    }

    /**
     * Отложить платеж на указанное время
     * @param sec время в секундах
     */
    public final void delay(int sec) {
    	// paymentId must be set, or this log line throws.
    	Log.info("#" + paymentId.toString() + " delayed to " + sec + " sec., tryCount " + tryCount);
        // Seconds are widened to long before multiplying, so long delays don't wrap: 90 gives now
        // plus 90000 ms. The delayed flag is not changed.
        delayedUntil = new Date(System.currentTimeMillis() + sec * 1000L);
    }

    /**
     * Определить статус платежа по количеству попыток.
     */
    public final void retryOrFail() {
        this.incrementTryCount();
        // The count rises first, so with a maximum of 3 the third call fails the payment.
        if (this.tryCount >= Application.getSettings().getMaximumTryCount()) {
        	Log.error("#" + paymentId.toString() + 
            ": To many tries (" + tryCount + "). Processing finished.");
          	// updateStatus resets the try count when the status changes, so a payment that fails
          	// here leaves with a count of 0.
          	this.updateStatus(4);
          	// The prefix goes before any existing message, which is kept.
          	this.errorMessage = "Состояние платежа не определено. " + (errorMessage != null ? errorMessage : "");
        }
        else
          delay(Application.getSettings().getQueueStatusDelay());
    }

    /**
     * Сравнить объекты.
     */
    public final boolean equals(Object o) {
        if (o != null && o instanceof Payment) {
            Payment payment = (Payment) o;
                // && binds tighter than ||: equal on matching transaction ids, or on matching
                // payment id, target, client amount and provider id together. Vector.contains uses
                // this, so a different object with these values counts as queued.
                if (payment.getTransactionId() != null && payment.getTransactionId().equals(this.transactionId) ||
                    payment.getPaymentId() != null && payment.getPaymentId().equals(this.paymentId) &&
                    payment.getField("target") != null && payment.getField("target").equals(this.getField("target")) &&
                    payment.getAmount() != null && payment.getAmount().equals(this.amount) &&
                    payment.getProviderId() != null && payment.getProviderId().equals(this.providerId))
                return true;
        }
        return false;
    }
    
    /**
     * Получить текстовое описание ошибки
     * @param code
     * @return Сообщение об ошибке если оно задано или пустая строка
     */
    public static final String getErrorText(Integer code) {
        if (code == null) return "";
        // The switch unboxes the code; unlisted codes get the same text as 1024.
        switch (code) {
          case 0:
        	  return "Без ошибок.";
          case 1:
        	  return "Неизвестная команда.";
          case 2:
        	  return "Неизвестный сертификат. Т.Точка не найдена.";
          case 3:
        	  return "Работа Т.Точки заблокирована.";
          case 4:
        	  return "Недостаточно средств на счету.";
          case 5:
        	  return "Неизвестная ПС.";
          case 6:
        	  return "Не указано назначение платежа.";
          case 7:
        	  return "Транзакция не найдена.";
          case 8:
        	  return "Недопустимая команда  в текущем состоянии. Повторите платеж.";
          case 9:
        	  return "Неизвестная операция";
          case 10:
        	  return "Не указано сумма.";
          case 11:
        	  return "Не определен дилер.";
          case 12:
        	  return "Работа дилера заблокирована.";
          case 13:
        	  return "Превышено время ожидания команды.";
          case 14:
        	  return "Не определен маршрут проведения.";
          case 15:
        	  return "Сбой базы данных.";
          case 16:
        	  return "Не настроен драйвер ВПС.";
          case 17:
        	  return "Неправильный телефон.";
          case 18:
        	  return "Недопустимое время платежа.";
          case 19:
        	  return "Неверная сумма или превышено ограничение.";
          case 20:
        	  return "Превышен лимит суммы платежа.";
          case 21:
        	  return "Платеж дублируется в течение часа.";
          case 22:
        	  return "Не определена Т.Точка.";
          case 23:
        	  return "Ошибка SMS-терминала.";
          case 24:
        	  return "Ошибка XML.";
          case 25:
        	  return "Ошибка разбора SMS.";
          case 26:
        	  return "Ошибка в драйвере ВПС.";
          case 27:
        	  return "Не разрешен интерфейс приема платежа.";
          case 28:
        	  return "Ошибка проверки номера.";
          case 29:
        	  return "Устаревшая дата отправки платежа.";
          case 30:
        	  return "Системная ошибка.";
          case 100:
        	  return "Дублированный платеж. Обратитесь в техподдержку.";
          case 101:
        	  return "Неверный ID платежа (проверка дублирования).";
          case 102:
        	  return "Неизвестный системный параметр.";
          case 105:
        	  return "Платеж в обработке - запросить статус позже.";
          case 106:
        	  return "Неизвестный сертификат.";
          case 107:
        	  return "Доступ закрыт.";
          case 200:
        	  return "Временно нет связи с сервером.";
          case 986:
        	  return "Дублирование платежа за час или запрещенный номер.";
          case 987:
        	  return "Ошибка системы.";
          case 988:
        	  return "Ошибка создания ЭЦП.";
          case 989:
        	  return "Ошибка проверки ЭЦП.";
          case 990:
        	  return "Неизвестная ошибка провайдера.";
          case 991:
        	  return "Повторный платеж.";
          case 992:
        	  return "Отсутствие средств на счете в ВПС.";
          case 993:
        	  return "Платеж не принят провайдером по неизвестной причине.";
          case 994:
        	  return "Ошибка на стороне провайдера.";
          case 995:
        	  return "Доступ запрещен.";
          case 996:
        	  return "Неправильный формат запроса.";
          case 997:
        	  return "Неверная сумма платежа, платеж не принят.";
          case 998:
        	  return "Неверный номер назначения платежа, платеж не принят.";
          case 999:
        	  return "Временно нет связи с провайдером.";
          case 1024:
        	  return "Неизвестная ошибка.";
          default:
        	  return "Неизвестная ошибка.";
        }
    }

    /**
     * Установить количество полученных ошибок 
     * @param errorCount Count
     */
    public final void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    /**
     * Получить количество полученных ошибок
     * @return Количество ошибок при проведении платежа.
     */
    public final int getErrorCount() {
        return errorCount;
    }

    /**
     * Увеличить количество полученных ошибок на 1
     */
    public final void incrementErrorCount() {
        this.errorCount++;
    }
    
    /**
     * Compare object to this one by creation date
     */
    public final int compareTo(Ordered other) {
        // Oldest first. Without both dates, or against a non-payment, the result is 0.
        if (other instanceof Payment &&
            createdDate != null && ((Payment) other).getCreatedDate() != null) {
            // Only the sign is returned, so the result is always -1, 0 or 1.
            long diff = createdDate.getTime() - ((Payment) other).getCreatedDate().getTime();
            if (diff > 0)
                return 1;
            if (diff < 0)
                return -1;
            else
                return 0;
        }
        else
            return 0;
    }

    public final String toString() {
      // Null parts print as null.
      return this.paymentId + "-" + this.getField("target") + "-" + this.amount;
    }

    /**
     * Пробросить исключение без объявления его в throws
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the throwable, checked or not, leaves without a
        // throws clause; the method never returns, and callers write throw only so Java's flow
        // rules see the path end.
        throw (T) thrown;
    }

}
