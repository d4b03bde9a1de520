package ru.cylavik.j2me;

import java.io.InputStreamReader;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.ApplicationSettingsParser;
import unnamed.CommissionList;
import unnamed.ConfigLoadForm;
import unnamed.ConfirmAlert;
import unnamed.DefaultItemList;
import unnamed.ExitConfirmAlert;
import unnamed.FatalErrorAlert;
import unnamed.FormScreen;
import unnamed.FormatUtils;
import unnamed.InfoHolder;
import unnamed.InfoMessagesTask;
import unnamed.ItemList;
import unnamed.Log;
import unnamed.MainMenu;
import unnamed.MessageQueue;
import unnamed.Navigable;
import unnamed.PaymentQueue;
import unnamed.PasswordForm;
import unnamed.PaymentStore;
import unnamed.RequestCounter;
import unnamed.RequestCounterImpl;
import unnamed.RsaSigner;
import unnamed.RecordStorage;
import unnamed.Settings;
import unnamed.SettingsStore;
import unnamed.Signer;
import unnamed.TrafficCounter;

/**
 * MIDlet для приема платежей.
 * 
 */
public class Application extends MIDlet implements CommandListener {

	/** Счетчик трафика */
	private static TrafficCounter trafficCounter = null;
	
	/** Список провайдеров */
	private static ItemList providerList = null;
	
	/** Список комиссий */
	private static CommissionList commissionList = null;
	
	/** Настройки */
	private static Settings settings = null;
	
	/** Счетчик запросов */
	private static RequestCounter requestCounter = null;
	
	/** Очередь информационных сообщений */
	private static InfoHolder infoHolder = null;
	
	/** Отображение данных */
	private static Display display = null;
	
	/** Очередь платежей */
	private static PaymentQueue paymentQueue = null;
	
	/** Экземпляр MIDlet'а */
	private static MIDlet midlet = null;
	
	/** Версия приложения */
	private static String appVersion = "unknown";
	
	/** Интерфейс хранения */
	private static Signer signer = null;
	
	/** Главное меню */
	private static MainMenu mainMenu = null;
	
	/** Таймер для сообщений */
	private static Timer infoTimer = null;
	
	/** Кодировка символов */
	public static String encoding = "UTF-8";
	
	/** Ключ для хранения счетчика трафика */
	private static String trafficKey = "traffic";
	
	/** Ключ для хранения списка провайдеров */
	public static String providersKey = "providers";
	
	/** Ключ для хранения списка комиссий */
	public static String commissionsKey = "commissions";
	
	/** Ключ для хранения настроек */
	public static String settingsKey = "settings";
	
	/** Ключ для хранения счетчика запросов */
	public static String counterKey = "counter";
	
	/** Ключ для хранения лога */
	private static String logKey = "log";
	
	/** Ключ для хранения журнала информационных сообщений */
	public static String infoKey = "info";
	
	/**
	 * A setting is applied only when its key is present; otherwise Log keeps its current level and
	 * size.
	 */
	private static void loadLogSettings() {
		if (settings != null) {
			// установка уровня сообщений
			if (settings.getValue("log_level", null) != null)
				Log.setLevel(settings.getLogLevel());
			// установка максимального размера лога
			if (settings.getValue("max_log_size", null) != null)
				Log.setMaxSize(settings.getMaxLogSize());
		}		
	}
	
	/* Создает MIDlet */
	public Application() {
		// Stored first because the static helpers such as exitApp and deleteAllSettings call
		// notifyDestroyed on this instance, so only one Application may exist.
		midlet = this;
		display = Display.getDisplay(this);
		
		// загружаем лог
		try {
			RecordStorage.loadRecord(logKey, new Log());
		} catch (Exception e) {
			Log.error("Error loading log:\n" + e.getMessage());
		}

		// определение версии программы
		String ver;
		// A missing MIDlet-Version keeps "unknown"; for example "1.2.3" becomes "j2me_1.2.3".
		if (null != (ver=midlet.getAppProperty("MIDlet-Version")))
			appVersion = "j2me_" + ver;
		Log.info("Init application ver. " + appVersion);

		// создаем или загружаем счетчик трафика
		trafficCounter = new TrafficCounter();
		try {
			RecordStorage.loadRecord(trafficKey, trafficCounter);
		} catch (Exception e) {
			Log.error("Ошибка загрузки счетчика трафика:\n" + e.getMessage());
		}

		// загрузка данных из init.xml
		Log.debug("Loading initial configuration ...");
		try {
			// initServices later replaces this object with a new SettingsStore, so this instance
			// lives only until then.
			settings = new SettingsStore();
			
			ApplicationSettingsParser p = new ApplicationSettingsParser();

			// InputStreamReader with UTF-8 data
			InputStreamReader in
					= new InputStreamReader(p.getClass().getResourceAsStream("/conf/init.xml"), encoding);
			
			try {
				ApplicationSettingsParser.readSettings(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.error("Error loading initial configuration:\n" + e.getMessage());
		}
		
		// Загрузка списка провайдеров
		try {
			// initServices runs here only when both the providers and settings stores already hold
			// records; otherwise the constructor returns after showing ConfigLoadForm and nothing
			// further is initialised.
			if (!RecordStorage.hasRecords(providersKey)  ||  !RecordStorage.hasRecords(settingsKey)) {
				Log.info("Loading configuration from server...");
				FormScreen configLoad = new ConfigLoadForm();
				configLoad.show();
				return;
			}
			
			initServices();
		} catch (Exception e) {
			showError("Ошибка загрузки конфигурации:\n" + e.getMessage(), null);
			return;
		}
	}

	/* Старт программы */
	public void startApp() {
		Log.info("Application started.");
	}

	/* Действие команды */
	public void commandAction(Command command, Displayable screen) {
	}

	/* Приостановка программы */
	public void pauseApp() {
		Log.info("Application paused..");
	}

	/* Выключение программы */
	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		// Refusing only a conditional destroy keeps in-flight payments alive; an unconditional
		// destroy always releases resources, even with active payments.
		if (unconditional == false) {
			if (paymentQueue != null
					&&  paymentQueue.getActiveCount() > 0) {
				
				// выброс исключения, что запрещает завершение MIDlet'a
				throw new MIDletStateChangeException("Active payments are in processing!");
			}
		}
		Log.info("destroyApp called..");
		releaseResources();
	}

	/** Загрузка необходимых настроек */
	public static void initServices() {
		// загрузка настроек, комиссий и провайдеров
		Log.info("init1..");
		// Holds the name of the item being loaded so the error names the failing step; it stays
		// empty if one of the constructors throws.
		String entity = "";
		try {
			settings = new SettingsStore();
			providerList = new DefaultItemList();
			commissionList = new CommissionList();
			
			entity = "настроек";
			RecordStorage.loadRecord(settingsKey, settings);
			// Applied straight after the settings load so the configured log level and size affect
			// the rest of startup.
			loadLogSettings();
			
			entity = "комиссий";
			RecordStorage.loadRecord(commissionsKey, commissionList);
			
			entity = "провайдеров";
			RecordStorage.loadRecord(providersKey, providerList);		
		} catch (Exception e) {
			reportError("Ошибка загрузки " + entity, e);
			return;
		}
		
		// Unlike the block above, a failure here or in the info journal is only logged and startup
		// continues.
		try {
			// загружаем счетчик запросов
			requestCounter = new RequestCounterImpl();
			RecordStorage.loadRecord(counterKey, getRequestCounter());
		} catch (Exception e) {
			Log.error(e.toString());
		}
		
		// журнал информационных сообщений
		try {
			infoHolder = new MessageQueue();
			RecordStorage.loadRecord(infoKey, infoHolder);		
		} catch (Exception e) {
			Log.error(e.toString());
		}		
		
		// A non-blank password sends control to PasswordForm instead of starting the queue here; a
		// blank or whitespace-only password skips the check.
		if (settings.getPassword() != null
				&&  settings.getPassword().trim().length() > 0) {
			
			Log.info("Checking password..");
			FormScreen check = new PasswordForm();
			check.show();
			return;
		}
		
		startPaymentQueue();
	}
	
	/** Запуск очереди платежей */
	public static void startPaymentQueue() {
		// запускаем очередь платежей и основную работу
		Log.info("init2..");
		try {
			paymentQueue = new PaymentQueue();
			paymentQueue.start();
		} catch (Exception e) {
			reportError("Не удалось запустить очередь платежей:\n" + e.getMessage(), e);
			return;
		}
		
		// запускаем таймер сообщений
		if (settings.getInfoPeriod() > 0)
			startInfoTimer();
		
		// проверяем, что загружен список провайдеров и запущена очередь
		if (providerList == null
				||  paymentQueue == null
				||  paymentQueue.started == false) {
			showErrorScreen("Не загружен список провайдеров или не запущена очередь!");
			return;	
		}
		
		// показываем главное меню
		mainMenu = new MainMenu();
		mainMenu.show();
	}
	
	/** Trafic counter accessor
	 *
	 * @return Trafic counter
	 */
	public static TrafficCounter getTrafficCounter() { 
		return trafficCounter; 
	}
	
    /** Checks that the certificate number is set
     *
     * @return true if the certificate number is set
     */
	public static boolean hasCertificate() {
		String lack = null;
		boolean has = true;
		
		// Only the access id is checked; lack names the missing setting for the message.
		if (settings.getAccessId() == null) {
			lack = "Номер сертификата!";
			has = false;
		}

		if (has == false)
			showError("Не заданы некоторые настройки приложения:\n" 
					+ lack, null);

		return has;
	}
	
	/** Find approporitate display
	 *
	 * @return Display
	 */
	public static Display getDisplay() { 
		return display; 
	}
	
	/** Set actual provider list
	 *
	 * @param p Provider list
	 */
	public static void setProviderList(ItemList p) {
		providerList = p; 
	}
	
	/** Get provider list
	 *
	 * @return Provider list
	 */
	public static ItemList getProviderList() { 
		return providerList; 
	}	
	
    /** InfoHolder accessor.
     *
     * @return InfoHolder interface
     */
    public static InfoHolder getInfoHolder() { 
	return infoHolder; 
    }

	
	/** Set actual commission list
	 *
	 * @param commissions Commission list
	 */
	public static void setCommissionList(CommissionList commissions) {
		commissionList = commissions; 
	}	
	
	/** Find current commission list
	 *
	 * @return Commission list
	 */
	public static CommissionList getCommissionList() { 
		return commissionList; 
	}
	
	/** Set user settings
	 *
	 * @param s Settings
	 */
	public static void setSettings(Settings s) {
		settings = s; 
		loadLogSettings();
	}
	
	/** Get user settings
	 *
	 * @return Settings
	 */
	public static Settings getSettings() { 
		return settings; 
	}
	
	/** Payment queue accessor
	 *
	 * @return Payment queue
	 */
	public static PaymentQueue getPaymentQueue() {
		return paymentQueue;
	}
	
	/** Выводит сообщение об ошибке
	 *
	 * @param msg Текст сообщения
	 */
	public static Displayable showError(String msg, Displayable next) {
		Log.error(msg);
		Alert alert;
		alert = new Alert("Ошибка", msg, null, AlertType.ERROR);
		// Stays on screen until the user dismisses it. With no next screen, the previous
		// displayable returns.
		alert.setTimeout(Alert.FOREVER);
		if (next != null)
			display.setCurrent(alert, next);
		else
			display.setCurrent(alert);
		return alert;
	}
	
	/** Выводит сообщение об ошибке 
	 *
	 * @param title Текст заголовка экрана
	 * @param e Исключение
	 */
	private static void reportError(String title, Exception e) {
		Log.error(title + ": " + e.toString());
		Displayable error = new FatalErrorAlert(title);
		display.setCurrent(error);
	}

	
	/** Отображает экран ошибки 
	 *
	 * @param title Заголовок экрана ошибки
	 */
	public static void showErrorScreen(String title) {
		Log.error(title);
		Displayable error = new FatalErrorAlert(title);
		display.setCurrent(error);
	}
		
	/** Выводит сообщение */
	public static Displayable showInfo(String msg, Displayable next) {
		Log.info(msg);
		Alert alert;
		alert = new Alert("Информация", msg, null, AlertType.INFO);
		// Closes after 2000 ms. next must not be null, because MIDP's Display.setCurrent(Alert,
		// Displayable) rejects a null second argument.
		alert.setTimeout(2000);
		display.setCurrent(alert, next);
		return alert;
	}
	
	/** Выходит с учетом возможности завешения с активными платежами */
	public static void exitWithPaymentCheck(Navigable next) {
		// проверка незавершенных платежей
		if (paymentQueue != null) {
			int count;
			// With no active payments, or with no queue at all, the application exits at once
			// without asking.
			if (0 < (count = paymentQueue.getActiveCount())) {
				ConfirmAlert confirm = new ExitConfirmAlert(next, count);
				confirm.show();
				return;
			}
		}
		exitApp();		
	}
	
	/** Осуществляет выход из приложения */
	public static void exitApp() {
		Log.info("Exit application.");
		
		// освобождаем ресурсы
		releaseResources();
		
		// завершаем MIDlet
		midlet.notifyDestroyed();
	}
	
	/**
	 * The log is saved after the queue stops, so any entries written while it stops are kept.
	 */
	private static void releaseResources() {
		Log.debug("Freeing resources..");

		// сохраняем счетчик трафика
		try {
			RecordStorage.saveRecord(trafficKey, trafficCounter);
		} catch (Exception e) {
			Log.error("Error storing traffic: " + e.getMessage());
		}
		
		// закрываем очередь
		if (paymentQueue != null)
			paymentQueue.stop();
		
		// сохраняем лог
		try {
			RecordStorage.saveRecord(logKey, new Log());
		} catch (Exception e) {
			// Goes to System.out, since a failure here cannot be recorded through the log it was
			// saving.
			System.out.println("Error storing log: " + e.toString());
		}
	}
	
	/** Очищает данные и завершает приложение
	 *
	 */
	public static void deleteAllSettings() {
		
		// Освобождаем ресурсы
		releaseResources();
		
		// releaseResources has just saved the traffic counter and log, and they are deleted right
		// after. The first deleteStore that throws skips every later deletion, including
		// PaymentStore.clearStore.
		try {
			Log.info("Deleting settings..");

			RecordStorage.deleteStore(trafficKey);
			RecordStorage.deleteStore(providersKey);
			RecordStorage.deleteStore(commissionsKey);
			RecordStorage.deleteStore(settingsKey);
			RecordStorage.deleteStore(counterKey);
			RecordStorage.deleteStore(logKey);
			RecordStorage.deleteStore(infoKey);
			PaymentStore.clearStore();
		} catch (Exception e) {
			Log.error("Failed to delete settings: " + e.toString());
		}
		
		// завершаем MIDlet
		midlet.notifyDestroyed();
	}
	
	/** Application version accessor
	 *
	 * @return Version string
	 */
	public static String getAppVersion() {
		return appVersion; 
	}

	/** Collect system info
	 *
	 * @return System info
	 */
	public static String getSystemInfo() {
		// A value of -1 means the payment queue has not been created.
		int activePayments = -1, completedPayments = -1;
		long availMem = 0;
		
		// подсчет свободной памяти
		String stores = "";
		String[] storeNames;
		// listRecordStores returns null when this suite has no record stores.
		if (null != (storeNames = RecordStore.listRecordStores())) {
			for (int i = 0; i < storeNames.length; i++) {
				try {
					// Opened with createIfNecessary false so listing never creates a store; a
					// store that cannot be opened is left out of the totals.
					RecordStore rs = RecordStore.openRecordStore(storeNames[i], false);
					stores += storeNames[i] + ":" + FormatUtils.formatSize(rs.getSize()) + ", ";
					availMem += rs.getSizeAvailable();
					rs.closeRecordStore();
				} catch (Exception e) {
					// хранилище недоступно, пропускаем
				}
			}
		}
		
		if (paymentQueue != null) {
			activePayments = paymentQueue.payments.size();
			completedPayments = paymentQueue.doneList.size();
		}
		
		StringBuffer enc = new StringBuffer();
		// An encoding is listed only if Latin plus Cyrillic text survives a round trip through it.
		// An unsupported name throws and is skipped.
		final String testStr = "test" + "Тест";
		String[] encToCheck = {"UTF8", "UTF-8", "Cp1251", "cp-1251", "windows-1251", "KOI8-R"};
		for (int i = 0; i < encToCheck.length; i++) {
			try {
				if (testStr.equals(new String(testStr.getBytes(encToCheck[i]), encToCheck[i])))
					enc.append(encToCheck[i] + ";");
			} catch (Exception e) {
				// Do nothing
			}
		}
		
		String info = 
			"Platform: " + System.getProperty("microedition.platform") 
			+ " (" + System.getProperty("microedition.configuration") + ", "
			+ System.getProperty("microedition.profiles") + ", "
			+ "locale=" + System.getProperty("microedition.locale") + ", "
			+ "def.encoding=" + System.getProperty("microedition.encoding") + ", "
			+ "supp.encodings=" + enc.toString() + ")\n"				
			+ "Free memory: " + FormatUtils.formatSize(Runtime.getRuntime().freeMemory())
			+ ", "
			+ "Total memory: " + FormatUtils.formatSize(Runtime.getRuntime().totalMemory())
			+ ", "
			+ "Stores: " + stores + "\n"
			+ "Store available: " + FormatUtils.formatSize(availMem) + "\n"
			+ "Application ver. " + appVersion + "\n"
			+ "Active payments: " + activePayments
			+ ", "
			+ "Done payments: " + completedPayments;
		
		return info;
	}

	/** Signer accessor
	 *
	 * @return Request signer
	 */
	public static Signer getSigner() {
		// Created lazily on first use.
		if (signer == null)
			signer = new RsaSigner();
		return signer;
	}

	/** Request counter accessor
	 *
	 * @return Request counter
	 */
	public static synchronized RequestCounter getRequestCounter() { 
		// Synchronized so concurrent callers share a single counter; initServices assigns one
		// directly and then loads it through this getter.
		if (requestCounter == null)
			requestCounter = new RequestCounterImpl();
		return requestCounter; 
	}

	/** Обновляет главное меню */
	public static void updateMainMenu() {
		if (mainMenu != null)
			mainMenu.reload();
	}

	/** Стартует таймер и обработку сообщений
	 *
	 */
	private static void startInfoTimer() {
		// стартуем таймер для получения сообщений от сервера
		if (infoTimer != null)
			infoTimer.cancel();
		try {
			infoTimer = new Timer();
			// Minutes are converted to milliseconds, so 5 gives 300000 ms. The first check runs
			// one full period after start.
			infoTimer.schedule(new InfoMessagesTask(), settings.getInfoPeriod()*60*1000, 
					settings.getInfoPeriod()*60*1000);
			Log.info("Checking info msg every " + settings.getInfoPeriod() + " min..");
		} catch (Exception e) {
			infoTimer = null;
			Log.error("Failed to start info timer: " + e.toString());
		}
	}

	/** Обновляет таймер информационных сообщений */
	public static void updateInfoTimer() {
		// A period of zero or less stops the timer and clears it, so a later positive period
		// starts a fresh one.
		if (settings.getInfoPeriod() > 0) {
			// если интервал задан, перезапускаем таймер
			startInfoTimer();
		} else {
			if (infoTimer != null) {
				infoTimer.cancel();
				infoTimer = null;
			}
		}
	}	
}
