package de.obnefen.combox.connector.availability;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.common.Diagnostics;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.connector.PluginPriority;
import de.obnefen.combox.connector.ServiceRegistration;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.Result2;
import de.obnefen.combox.connector.StatusCode;
import de.obnefen.combox.connector.availability.stock.OrderConverter;
import de.obnefen.combox.connector.dms.LegacyConnector;
import de.obnefen.combox.connector.dms.ConnectCheckInfo;
import de.obnefen.combox.connector.dms.DmsConnector;
import de.obnefen.combox.connector.dms.DmsObnefenConfig;
import de.obnefen.combox.connector.dms.ExtendedConnector;
import de.obnefen.combox.connector.dms.PassConnector;
import de.obnefen.combox.connector.dms.OrderInfo;
import de.obnefen.combox.connector.message.BaseRecord;
import de.obnefen.combox.connector.message.OrderRequest;
import de.obnefen.combox.connector.message.OrderResponse;
import de.obnefen.combox.connector.message.CustomerLookup;
import de.obnefen.combox.connector.message.OrderResult;
import de.obnefen.combox.connector.message.OrderDetailRequest;
import de.obnefen.combox.connector.message.OrderDetail;
import de.obnefen.combox.connector.message.VehicleRequest;
import de.obnefen.combox.connector.message.OrderListResponse;
import de.obnefen.combox.connector.message.OrderEditRequest;
import de.obnefen.combox.connector.message.OrderUpdateResponse;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.message.StockResponse;
import de.obnefen.combox.connector.api.OrderListener;
import de.obnefen.combox.connector.api.OrderObserver;
import de.obnefen.combox.connector.api.StockQuery;
import de.obnefen.combox.connector.api.StockRequestHandler;
import de.obnefen.combox.connector.api.OrderHeader;
import de.obnefen.combox.connector.tasks.BackgroundProcessor;
import de.obnefen.combox.connector.tasks.ConnectorTasks;
import de.obnefen.combox.log.DmsStatusLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verbindet die Geschäftslogik mit den Interfaces für OfferRequest und OrderCreate Services
 * aus dem Connector-Framework.
 */
@PluginPriority(priority = 10)
public class BusinessLogic implements Plugin, ExtendedConnector, OrderListener, OrderObserver, StockRequestHandler
{
    /** Logger der Geschäftslogik */
    static final Logger LOG = LoggerFactory.getLogger(BusinessLogic.class);

    /** Connector Context */
    ConnectorContext context;

    /** DMS-BB handler */
    LegacyConnector legacyHandler;

    /** DMS handler */
    DmsConnector dmsHandler;
    
    /** Pass 2.x handler */
    PassConnector passHandler;
    
    /** Dispatcher for events and order messages */
    private de.obnefen.combox.connector.availability.stock.BusinessLogic dispatcher;
    
    /** Ausgefallene Marken der zuletzt erfolgten Verfügbarkeitsprüfung, gruppiert nach DMS-Typ */
    Collection<Collection<String>> failedBrands = Collections.synchronizedCollection(new ArrayList<Collection<String>>());
    
    /** Für jeden Hersteller-Index einen Thread zur Verfügbarkeitsprüfung */
    Map<String,Thread> checkThreads = new HashMap<>();
    
    /** Verwaltet die Zugriffe auf den aktuellen Status */
    private Lock statusLock = new ReentrantLock();
    
    /** Verwaltet die Zugriffe auf die fehlgeschlagenen Hersteller */
    private Lock failedBrandsLock = new ReentrantLock();
    
    /** Aktuelle Verfügbarkeit */ 
    private Result2 status = Result2.okResult;
    
    /** Markiert, ob shutdown aufgerufen wurde */
    private boolean shutDownCalled;
    
    /** Die aktuellen Einstellungen */
    Map<Brand, List<BaseRecord>> brandConfigs;
    
    /** Zuordnung der Bestell-Id im Haupt-DMS zur Bestell-Id der Kopie */
    private Map<String, String> copiedOrderIds; 
    
    /** Liste von Hersteller-Indizes bestehend aus User24-Code und DMS-Index */
    private List<String> brandIndexes;
    
    /** Thread für die wiederholte Verfügbarkeitsprüfung der ausgefallenen Hersteller */
    private Thread failedBrandsThread;

    /** Start plug-in - @see {@link Plugin#initialize(ConnectorSettings)} */
    @Override
    public Set<ServiceRegistration> init(ConnectorContext context)
    {
        this.context = context;
        this.legacyHandler = context.getService(LegacyConnector.class);
        this.dmsHandler = context.getService(DmsConnector.class);
        this.passHandler = context.getService(PassConnector.class);
        // The dispatcher must exist before reload() below, which calls dispatcher.reload().
        this.dispatcher = new de.obnefen.combox.connector.availability.stock.BusinessLogic(context, this);
        
        // Hersteller-Konfigurationen laden 
        brandConfigs = DmsCommands.createDmsMap(context);
        brandIndexes = DmsCommands.getAvailableCommands(context, brandConfigs);
        copiedOrderIds = new HashMap<String, String>();

        // Hintergrundaufgaben starten
        ConnectorTasks.start(context);
        
        // Konfiguration neu laden
        settingsChanged();
        // The first call starts the availability checks; its result is discarded.
        getStatus(); // ensure availability check

        // Built from brandConfigs as replaced by reload().
        return DmsCommands.createServiceRequests(context, brandConfigs, this);
    }

    /** Close plug-in - @see {@link Plugin#close()} */
    @Override 
    public void afterInitialization()
    {
        dispatcher.start();
    }


    /** Shut down plug-in - @see {@link Plugin#shutdown(boolean)} */
    @Override 
    public void shutdown(boolean force)
    {
        DmsStatusLogger.debug("BusinessLogic: Shutdown called ...");
        // If another thread is trying to get the status, it may not be started again
        shutDownCalled = true;
        
        // Wait for other threads and prohibit restarting E-Mail thread
        synchronized (ConnectorTasks.LOCK)
        {
            // Stop Escalation E-Mail thread
            boolean flagRunning = dispatcher.stopEscalation();
            LOG.debug("EscalationMailCheck stopped: " + flagRunning);
            
            // Stop background processor
            BackgroundProcessor.stop();
            
            // remove all configs
            brandConfigs = new HashMap<Brand, List<BaseRecord>>();
            
            // interrupt all availabilityCheck-threads
            if (checkThreads.size() > 0)
            {
                DmsStatusLogger.debug("hsmRunningAvailabitityChecks.size(): " + checkThreads.size());
                // Entries stay in checkThreads; only threads that are still alive are interrupted
                // and joined.
                // A joined thread removes itself from checkThreads, so the loop runs over a copy.
                Map<String, Thread> threads = new HashMap<String, Thread>(checkThreads);
                for (String strBrandIndex : threads.keySet())
                {
                    Thread thread = threads.get(strBrandIndex);
                    if (thread.isAlive())
                    {
                        thread.interrupt();
                        DmsStatusLogger.debug("Thread for " + strBrandIndex + " interrupted");
                        try
                        {
                            // join has no timeout, so shutdown waits until each interrupted thread
                            // ends. After an InterruptedException the interrupt flag is set again,
                            // so every later join in this loop throws at once and shutdown stops
                            // waiting for the remaining threads.
                            thread.join();
                            DmsStatusLogger.debug("Thread for " +strBrandIndex + ": join has returned");                    
                        }
                        catch (InterruptedException e)
                        {
                            // erneut setzen, damit höher aufgerufener Code es auslesen kann
                            Thread.currentThread().interrupt();
                            DmsStatusLogger.debug("Thread for " +strBrandIndex + " interrupted after InterruptedException"); 
                        }
                    }
                    thread = null;
                }
            }
            
            // interrupt thread for availabilityCheckForFailedBrands
            if (failedBrandsThread != null && failedBrandsThread.isAlive())
            {
                failedBrandsThread.interrupt();
                DmsStatusLogger.debug("availabilityCheckForFailedBrandsThread interrupted");
                try
                {
                    failedBrandsThread.join();
                    DmsStatusLogger.debug("availabilityCheckForFailedBrandsThread: join has returned");                    
                }
                catch (InterruptedException e)
                {
                    // erneut setzen, damit höher aufgerufener Code es auslesen kann
                    Thread.currentThread().interrupt();
                    DmsStatusLogger.debug("availabilityCheckForFailedBrandsThread interrupted after InterruptedException"); 
                }
    
                failedBrandsThread = null;
            }            
        }
        DmsStatusLogger.debug("BusinessLogic: Shutdown finisheded");        
    }
    
    /** Re-Configure plugin - @see {@link Plugin#reload()} */
    @Override 
    public void settingsChanged()
    {
        // This is the same lock as in shutdown, so a reload cannot interleave with stopping the
        // threads.
        synchronized (ConnectorTasks.LOCK)
        {
            // compare old and new configurations and save protocol data
            Map<Brand, List<BaseRecord>> newBrandConfigs = DmsCommands.createDmsMap(context);
            // Protocol version and info are carried over before the old configs are replaced, so
            // values found by earlier checks survive a reload when the URL is unchanged.
            copyProtocolInfo(brandConfigs, newBrandConfigs);
            // reset configs
            brandConfigs = newBrandConfigs;           
            ConnectorTasks.restart(context);
            
            brandIndexes = DmsCommands.getAvailableCommands(context, brandConfigs);
            dispatcher.initialize();
        }
    }
    
    /**
     * Aktualisiert die aktuellen Einstellungen um die Protokolldaten, welche bei einem getStatus()-Aufruf ermittelt
     * wurden.
     * 
     * @param pBrandConfigsOld     Vorherige Einstellungen, in denen die Protokolldaten evtl. ermittelt wurden 
     * @param pBrandConfigsNew     Neue Einstellungen, in denen auch die Protokolldaten aktualisiert werden sollen
     */
    private void copyProtocolInfo(Map<Brand, List<BaseRecord>> pBrandConfigsOld, Map<Brand, List<BaseRecord>> pBrandConfigsNew)
    {
        for (Brand brand : pBrandConfigsNew.keySet())
        {
            for (BaseRecord brandConfig : pBrandConfigsNew.get(brand))
            {
                if (brandConfig instanceof DmsObnefenConfig)
                {
                    DmsObnefenConfig dmsBrandConfigNew = (DmsObnefenConfig) brandConfig;
                    List<?> dmsBrandConfigListOld = pBrandConfigsOld.get(brand);
                    if(dmsBrandConfigListOld != null )
                    {
                        for (Object dmsBrandConfigObjectOld : dmsBrandConfigListOld)
                        {
                            if (dmsBrandConfigObjectOld instanceof DmsObnefenConfig)
                            {
                                DmsObnefenConfig dmsBrandConfigOld = (DmsObnefenConfig) dmsBrandConfigObjectOld;
                                // A config is matched by brand and equal non-blank URL, and the
                                // first match wins. A blank old URL never matches, and a brand
                                // missing from the old map keeps the new values.
                                if (StringUtils.isNotBlank(dmsBrandConfigOld.url) && dmsBrandConfigOld.url.equals(dmsBrandConfigNew.url))
                                {
                                    dmsBrandConfigNew.protocolVersion = dmsBrandConfigOld.protocolVersion;
                                    dmsBrandConfigNew.isProtocolVersionDeduced = dmsBrandConfigOld.isProtocolVersionDeduced;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /** Open plug-in - @see {@link Plugin#onLoad()} - not in use */
    @Override 
    public void statusChanged()
    {
    }


    /** Broadcast Status - @see {@link Plugin#getStatus()} */
    @Override 
    public Result2 getStatus()
    {
        DmsStatusLogger.debug("BusinessLogic.getStatus() ...");
        // verhindert parallele Aufrufe
        if (statusLock.tryLock())
        {
            try
            {
                Locale pLocale = context.getValue(Setting.connectorLocale);
                boolean doVerbose = context.getValue(Setting.dmsVerboseLogging);

                // This is computed from the current brandConfigs before removeDeletedBrands runs.
                // Each key is a DMS group and each value its sorted "code.position" entries.
                Map<BaseRecord, List<String>> hsmBrandConfigsByIndex = groupConfigsByIndex(brandConfigs);
                
                // Hersteller entfernen, die nicht mehr in der Konfiguration enthalten sind
                removeDeletedBrands();
                
                // Verfügbarkeitsprüfungen ausführen, Ergebnis ist lstAllFailedBrands
                checkAvailability(hsmBrandConfigsByIndex, doVerbose);

                if (failedBrands.isEmpty())
                {
                    if (!hsmBrandConfigsByIndex.isEmpty()
                     && context.getValue(Setting.logBusinesslogicAvailabilityCheckFinished).booleanValue())
                        LOG.info("DMS availability check finished");
                    status = Result2.okResult;
                }
                else
                {
                    // aktuellen Status aufbereiten
                    StringBuilder prim = new StringBuilder();
                    StringBuilder sec = new StringBuilder();
                    // Iterating a synchronizedCollection is not synchronized by itself, so the
                    // monitor is held for the whole loop.
                    synchronized(failedBrands)
                    {
                        for (Collection<String> hslDmsType : failedBrands)
                        {
                            for (String strIndex : hslDmsType)
                            {
                                // Each entry is a User24 code, a dot and the config's position in
                                // its brand list. Position 0 goes to the primary list and 1 to the
                                // secondary. Any other position throws IllegalArgumentException
                                // out of getStatus, after the finally block has run, and an entry
                                // without a dot fails on strings[1].
                                String[] strings = strIndex.split("\\.");
                                switch (strings[1])
                                {
                                    case "0":
                                        appendSeparated(strings[0], prim);
                                        break;
                                    
                                    case "1":
                                        appendSeparated(strings[0], sec);
                                        break;
                                    
                                    default:
                                        throw new IllegalArgumentException("Unrecognized DMS index: " + strings[1]);
                                }
                            }
                        }
                    }

                    String primText = "";
                    String secText = "";
                    if (prim.length() > 0)
                        primText = context.getMessage(pLocale, "component.status.PRIMARY_DMS_NOT_AVAILABLE", new Object[] { translateBrands(prim) }) + " ";
                    if (sec.length() > 0)
                        secText = context.getMessage(pLocale, "component.status.SECUNDARY_DMS_NOT_AVAILABLE", new Object[] { translateBrands(sec) });

                    status = new Result2(StatusCode.ERROR, primText + secText);
                }

                DmsStatusLogger.debug("DMS-Status: " + status.getStatus().name());
                return status;            
            }
            finally
            {
                DmsStatusLogger.debug("BusinessLogic.getStatus() finished");
                statusLock.unlock();
                
                DmsStatusLogger.debug("isShutDownCalled: " + shutDownCalled + ", lstAllFailedBrands.isEmpty(): " + failedBrands.isEmpty());
                // This runs after the lock is released, and also when the try block threw. A retry
                // thread is started only while failures are recorded and shutdown has not been
                // called.
                if (!failedBrands.isEmpty() && !shutDownCalled)
                {
                    // Holding failedBrandsLock as a monitor keeps two callers from both seeing no
                    // live thread and each starting one.
                    synchronized (failedBrandsLock)
                    {
                        // Verfügbarkeitsprüfung für fehlgeschlagene Hersteller ausführen
                        final String name = "Repeat availability check for failed brands";
                        DmsStatusLogger.debug("availabilityCheckForFailedBrandsThread.isAlive(): " + (failedBrandsThread == null ? false : failedBrandsThread.isAlive()));
                        if (failedBrandsThread == null || !failedBrandsThread.isAlive())
                        {
                            failedBrandsThread = new AvailabilityRetryThread(this, name);
                            failedBrandsThread.start();
                        }
                    }
                }
            }
        }
        else
        {
            DmsStatusLogger.debug("BusinessLogic.getStatus() locked");
            // wird es nicht ausgeführt, wird die letzte bekannte Info zurückgegeben
            return status; 
        }
    }
    
    /**
     * Hersteller entfernen, die nicht mehr in der Konfiguration enthalten sind
     */
    private void removeDeletedBrands()
    {
        synchronized (failedBrands)
        {
            DmsStatusLogger.debug("removeDeletedBrandsFromFailedBrands() start:");
            logFailedBrands(failedBrands);
            Collection<Collection<String>> lstAllFailedBrandsNew = Collections.synchronizedCollection(new ArrayList<Collection<String>>());

            // alle zurzeit aktuellen Hersteller
            Set<Brand> hstCurrBrands = brandConfigs.keySet();     
            DmsStatusLogger.debug("Current brands: " + Arrays.toString(hstCurrBrands.toArray(new Brand[] {})));
            
            // gehe alle ausgefallenen DmsTypes durch - aber nur die behalten, die noch vorhanden sind
            for (Collection<String> lstFailedBrandsOfSameDmsType : failedBrands)
            {
                DmsStatusLogger.debug("Current brands: " + Arrays.toString(lstFailedBrandsOfSameDmsType.toArray()));
                List<String> lstFailedBrandsOfSameDmsTypeNew = new ArrayList<String>();
                for (String strFailedBrandIndex : lstFailedBrandsOfSameDmsType)
                {
                    DmsStatusLogger.debug("Failed brandIndex: " + strFailedBrandIndex);
                    // The User24 code is the part before the first dot; an entry without a dot
                    // makes substring throw.
                    Brand currFailedBrandType = Brand.getByUser24(strFailedBrandIndex.substring(0, strFailedBrandIndex.indexOf(".")));
                    if (hstCurrBrands.contains(currFailedBrandType))
                    {
                        DmsStatusLogger.debug("hstCurrBrands containing failedBrand: " + currFailedBrandType);
                        List<BaseRecord> lstBrandConfigs = brandConfigs.get(currFailedBrandType);
                        DmsStatusLogger.debug("Curr. configs for failedBrand: " + lstBrandConfigs.size());
                        for (BaseRecord brandConfig : lstBrandConfigs)
                        {
                            DmsStatusLogger.debug("Curr. config has brandIndex: " + brandConfig.configId);
                            // An index is kept only if its brand is still configured and one of
                            // that brand's configs still has exactly this brandIndex. Duplicate
                            // configs add it more than once.
                            if (brandConfig.configId.equals(strFailedBrandIndex))
                            {
                                DmsStatusLogger.debug("Adding failedBrandIndex lstFailedBrandsOfSameDmsTypeNew: " + strFailedBrandIndex);
                                lstFailedBrandsOfSameDmsTypeNew.add(strFailedBrandIndex);
                            }
                        }
                    }
                }
                DmsStatusLogger.debug("lstFailedBrandsOfSameDmsTypeNew.size(): " + lstFailedBrandsOfSameDmsTypeNew.size());           
                DmsStatusLogger.debug("lstAllFailedBrandsNew.contains(lstFailedBrandsOfSameDmsTypeNew): " + lstAllFailedBrandsNew.contains(lstFailedBrandsOfSameDmsTypeNew));
                // wenn Liste mit den DmsTyp-Herstellern nicht leer ist UND wenn sie noch nicht in der allgemeinen Liste
                // ist -> hinzufügen
                if (lstFailedBrandsOfSameDmsTypeNew.size() > 0 &&  !lstAllFailedBrandsNew.contains(lstFailedBrandsOfSameDmsTypeNew))
                {
                    DmsStatusLogger.debug("Adding lstFailedBrandsOfSameDmsTypeNew to lstAllFailedBrandsNew");
                    lstAllFailedBrandsNew.add(lstFailedBrandsOfSameDmsTypeNew);
                }
            }
            // mit den gereinigten Daten "ueberschreiben"
            failedBrands.clear();
            // The collection is cleared and refilled in place rather than replaced, so the
            // synchronized wrapper that other code references stays the same object.
            failedBrands.addAll(lstAllFailedBrandsNew);
            DmsStatusLogger.debug("removeDeletedBrandsFromFailedBrands() end:");
            logFailedBrands(failedBrands);
        }
    }

    /**
     * Ersetzt User24-Codes durch die entsprechenden Übersetzungen innerhalb der Liste.
     * 
     * @param betroffeneMarken     Zu übersetzende Liste mit User24-Codes
     * @return Kommagetrennte Liste der übersetzten Marken
     */
    private StringBuilder translateBrands(StringBuilder betroffeneMarken)
    {
        // This splits on ", ", the separator appendSeparated writes; for example "A, B" becomes
        // "A" and "B".
        List<String> marken = Arrays.asList(betroffeneMarken.toString().split(", "));
        StringBuilder translatedMarken = new StringBuilder();
        for (String marke : marken)
        {
            // Brand names are always looked up in English, not in the status locale. A null
            // message falls back to the raw code.
            String translatedMarke = context.getMessage(Locale.ENGLISH, "brand." + marke, new Object[] {});
            appendSeparated(translatedMarke == null ? marke : translatedMarke, translatedMarken);
        }
        return translatedMarken;
    }

    /**
     * Führt Verfügbarkeitsprüfungen aus.
     * 
     * @param pBrandConfigsByIndex  Konfigurierte Marken sortiert nach ihrem DMS-Index
     * @param doVerbose             Flag ob mehr Debug-Ausgaben erfolgen sollen
     * @return Liste mit ausgefallenen Marken
     */
    private Collection<Collection<String>> checkAvailability(Map<BaseRecord, List<String>> pBrandConfigsByIndex, boolean doVerbose)
    {
        DmsStatusLogger.debug("isShutDownCalled: " + shutDownCalled + ", lstAllFailedBrands.size(): " + failedBrands.size());
        
        // wenn shutDownCalled ist, dann fange gar keine neuen Threads und leere lstAllFailedBrands
        if (shutDownCalled)
        {
            // After shutdown the failure list is emptied, so getStatus reports OK and starts no
            // retry thread.
            failedBrands.clear();
            DmsStatusLogger.debug("cancelling doAvailabilityChecks()");
            return failedBrands;
        }

        // Für jede Einstellung einen Thread starten, sofern für den Index noch keiner eingetragen ist
        for (BaseRecord brandConfig : pBrandConfigsByIndex.keySet())
        {
            // An index already present in checkThreads gets no new thread, whether or not its
            // earlier thread is still alive, so at most one check is started per index.
            if (!checkThreads.keySet().contains(brandConfig.configId))
            {
                Thread thread = new FailedBrandCheckThread(this, "CheckAvailability for " + brandConfig.configId, brandConfig, doVerbose, pBrandConfigsByIndex);

                checkThreads.put(brandConfig.configId, thread);
                thread.start();
            }
        }
        if (!failedBrands.isEmpty())
        {
            LOG.debug("Returning failed brands:");
            logFailedBrands(failedBrands);
        }
        return failedBrands;
    }

    /**
     * Erzeugt eine Liste von allen Marken (User24-Codes) mit DMS-Typ-Index, die im
     * Konfigurationfile sind. Über den Index können die Konfigurationen von Marken identifiziert werden.
     * Alle Einstellungen mit dem gleichen DMS-Typ werden zusammengefasst.
     * 
     * @return Map mit allen unterschiedlichen DMS-Typen (als BrandConfig) und entsprechende
     *         Marke-mit-Index-Listen.
     */
    private Map<BaseRecord, List<String>> groupConfigsByIndex(Map<Brand, List<BaseRecord>> pBrandConfigs)
    {
        // Key: BrandConfig, Value: Liste mit Marken (Marke.Index) in diesem Eintrag
        Map<BaseRecord, List<String>> buildConfigsByIndex = new HashMap<BaseRecord, List<String>>();

        // über alle Marken iterieren
        for (Brand brand : pBrandConfigs.keySet())
        {
            List<BaseRecord> lstConfig = pBrandConfigs.get(brand);
            for (int idx = 0; idx < lstConfig.size(); idx++)
            {
                BaseRecord brandConfig = lstConfig.get(idx);

                // bei erstem Eintritt: neue Liste für diese Einstellungen anlegen
                if (!buildConfigsByIndex.keySet().contains(brandConfig))
                {
                    if (brandConfig instanceof DmsObnefenConfig)
                    {
                        // Klon erzeugen: 
                        brandConfig = ((DmsObnefenConfig)brandConfig).copy();
                        
                        if (context.getValue(Setting.dmsVerboseLogging))
                        {
                            LOG.debug("Klon: {} with protocol version {}", ((DmsObnefenConfig)brandConfig).brand.name(), ((DmsObnefenConfig)brandConfig).protocolVersion);
                            if (Diagnostics.isEnabled())
                                LOG.debug(((DmsObnefenConfig)brandConfig).toString());                        
                        }
                    }
                    
                    buildConfigsByIndex.put(brandConfig, new ArrayList<String>());                    
                }

                // jede Marke ist Dms-Typ-Key zugeordnet
                buildConfigsByIndex.get(brandConfig).add(brand.user24Code() + "." + idx);
            }
        }
        
        for (List<String> lst : buildConfigsByIndex.values())
            if (lst.size() > 0)
                Collections.sort(lst);

        return buildConfigsByIndex;
    }


    /** Appends entries for an error message */
    private void appendSeparated(String string, StringBuilder builder)
    {
        // The separator ", " must match the split in translateBrands.
        if (builder.length() > 0)
            builder.append(", ");
        builder.append(string);
    }

    @SuppressWarnings("unused")
    String getClassSuffix(Object object)
    {
        String strClass = object.getClass().getName();
        return strClass.substring(strClass.indexOf("$") + 1);
    }

    /** Process Event - @see {@link OfferRequestService#onEvent(Event)} */
    @Override
    public void handleStockRequest(StockQuery event)
    {
        dispatcher.queryStock(event, context, this);
    }

    /** Process Message - @see {@link OrderEvents#onMessage(Message)} */
    @Override
    public void onOrder(OrderHeader message)
    {
        dispatcher.processOrder(message);
    }

    /** Process Notification - @see {@link OrderEvents#onNotification(Message)} */
    @Override
    public void processOrder(OrderHeader message)
    {
        dispatcher.processOrder(message);
    }

    /**
     * Gibt eine Liste von Hersteller-Indizes bestehend aus User24-Code und DMS-Index zurück.
     * 
     * @return Liste der DMS-Indizes
     */
    public List<String> listBrands()
    {
        return brandIndexes;
    }
    
    /**
     * Findet in den für die DMS-Version passenden Marken-Befehlen die Befehle
     * für die übergebene Marke mit der übergebenen Index-Nummer.
     * 
     * @param brand   Die Marke der gesuchten Befehle
     * @param index   Die PLU, zu der die Befehle gesucht werden
     * @return Die gesuchte Befehls-Menge
     */
    public de.obnefen.combox.connector.message.DmsCommands commandsForBrand(Brand brand, int index)
    {
        return DmsCommands.getCommands(brand, index, context);
    }

    @Override
    public StockResponse stockInformation(StockRequest getStockInformationRequest)
    {
        try
        {
            // Only a ConnectorException sends a problem mail before being rethrown; other runtime
            // exceptions pass through without one.
            return fetchStockInformation(getStockInformationRequest);
        }
        catch (ConnectorException e)
        {
            DmsCommands.sendProblemEmail(context, getStockInformationRequest.brand);
            throw e;
        }
    }
    
    /**
     * Ermittelt den DMS-Handler und startet getStockInformation.
     * 
     * @param pStockInformationRequest StockInformationRequest
     * @return StockInformationResult von DmsBb, Dms oder PaSS
     */
    private StockResponse fetchStockInformation(StockRequest pStockInformationRequest)
    {
        List<BaseRecord> brandConfigList = brandConfigs.get(pStockInformationRequest.brand);
        if (brandConfigList == null)
        {
            LOG.warn("StockInformation for brand {} not configured", pStockInformationRequest.brand.user24Code());
            throw new ConnectorException("StockInformation for brand '" + pStockInformationRequest.brand.user24Code() + "' not configured");
        }
        
        // TODO identify PLU to ask
        BaseRecord brandConfig = brandConfigList.get(0);

        if (brandConfig instanceof ConnectCheckInfo)
        {            
            return this.legacyHandler.stockInformation(pStockInformationRequest, (ConnectCheckInfo)brandConfig);
        }
        else if (brandConfig instanceof OrderInfo)
        {
            return this.passHandler.stockInformation(pStockInformationRequest, (OrderInfo)brandConfig);
        }
        else
        {
            // Any config that is neither DmsBbConfig nor Pass2xConfig is cast to DmsBrandConfig
            // here.
            return this.dmsHandler.stockInformation(pStockInformationRequest, (DmsObnefenConfig)brandConfig);
        }        
    }


    @Override
    public OrderListResponse listOrders(VehicleRequest listOrdersRequest)
    {
        List<BaseRecord> brandConfigList = brandConfigs.get(listOrdersRequest.brand);
        if (brandConfigList == null)
        {
            LOG.warn("ListOrders for brand {} not configured", listOrdersRequest.brand.user24Code());
            throw new ConnectorException("ListOrders for brand '" + listOrdersRequest.brand.user24Code() + "' not configured");
        }
        
        // TODO identify PLU to ask
        BaseRecord brandConfig = brandConfigList.get(0);


        // Configs that are neither DmsBbConfig nor DmsBrandConfig end in the same "not configured"
        // exception as a missing brand.
        if (brandConfig instanceof ConnectCheckInfo)
        {
            return this.legacyHandler.listOrders(listOrdersRequest, (ConnectCheckInfo)brandConfig);
        }
        else if (brandConfig instanceof DmsObnefenConfig)
        {
            return this.dmsHandler.listOrders(listOrdersRequest, (DmsObnefenConfig)brandConfig);
        }
        else
        {
            LOG.warn("ListOrders for brand {} not configured", listOrdersRequest.brand.user24Code());
            throw new ConnectorException("ListOrders for brand '" + listOrdersRequest.brand.user24Code() + "' not configured");
        }
    }

    @Override
    public OrderDetail getOrder(OrderDetailRequest getOrderRequest)
    {
        List<BaseRecord> brandConfigList = brandConfigs.get(getOrderRequest.brand);
        if (brandConfigList == null)
        {
            LOG.warn("GetOrder for brand {} not configured", getOrderRequest.brand.user24Code());
            throw new ConnectorException("GetOrder for brand '" + getOrderRequest.brand.user24Code() + "' not configured");
        }
        
        // TODO identify PLU to ask
        BaseRecord brandConfig = brandConfigList.get(0);
        OrderDetail result;

        if (brandConfig instanceof ConnectCheckInfo)
            result = this.legacyHandler.getOrder(getOrderRequest, (ConnectCheckInfo)brandConfig);
        else if (brandConfig instanceof DmsObnefenConfig)
            result =  this.dmsHandler.getOrder(getOrderRequest.dmsOrderId, (DmsObnefenConfig)brandConfig);
        else
        {
            LOG.warn("GetOrder for brand {} not configured", getOrderRequest.brand.user24Code());
            throw new ConnectorException("GetOrder for brand '" + getOrderRequest.brand.user24Code() + "' not configured");
        }
        return result;
    }

    
    @Override
    public OrderResult createOrder(CustomerLookup pCreateOrderRequest)
    {
        try
        {
            return doCreateOrder(pCreateOrderRequest);
        }
        catch (ConnectorException e)
        {
            DmsCommands.sendProblemEmail(context, pCreateOrderRequest.brand);
            throw e;
        }
    }

    
    /**
     * Ermittelt den DMS-Handler und startet createOrder.
     * 
     * @param pCreateOrderRequest CreateOrderRequest
     * @return CreateOrderResult von Dms oder PaSS
     */
    private OrderResult doCreateOrder(CustomerLookup pCreateOrderRequest)
    {
        List<OrderResult> lstResult = new ArrayList<OrderResult>();
        List<BaseRecord> brandConfigList = brandConfigs.get(pCreateOrderRequest.brand);
        if (brandConfigList == null)
        {
            LOG.warn("CreateOrder for brand {} not configured", pCreateOrderRequest.brand.user24Code());
            throw new ConnectorException("CreateOrder for brand '" + pCreateOrderRequest.brand.user24Code() + "' not configured");
        }

        // execute for all PLUs in configuration
        for (int i = 0; i < brandConfigList.size(); i++)
        {
            // createOrderFor returns null for config types other than DmsBrandConfig, Pass2xConfig
            // and DmsBbConfig; a DmsBbConfig throws.
            OrderResult createOrderResult = createOrderFor(pCreateOrderRequest, brandConfigList.get(i), i);
            if (createOrderResult != null)
                lstResult.add(createOrderResult);
        }
        // for more than 1 add map-entry order-id of dms_main -> orderId of dms_copy
        if (lstResult.size() > 1 && lstResult.get(1).orderAccepted && StringUtils.isNotBlank(lstResult.get(1).orderId))
        {
            // Only the first two results are paired: the first is taken as the main DMS order and
            // the second as its copy, which ensureOrderCopy later reads back. Results are
            // collected only when non-null, so a null at index 0 shifts which configs are paired.
            LOG.debug("Adding copy info {} --> {}", lstResult.get(0).orderId, lstResult.get(1).orderId);
            copiedOrderIds.put(lstResult.get(0).orderId, lstResult.get(1).orderId);
        }
        // With no non-null result, get(0) throws IndexOutOfBoundsException. That is not a
        // ConnectorException, so createOrder sends no problem mail.
        return lstResult.get(0);
    }
    
    /**
     * Executes createOrder for given config
     * 
     * @param pCreateOrderRequest CreateOrderRequest
     * @param pBrandConfig BrandConfig
     * @param pConfigIndex PluIndex
     * @return CreateOrderResult von Dms oder PaSS
     */
    private OrderResult createOrderFor(CustomerLookup pCreateOrderRequest, BaseRecord pBrandConfig, int pConfigIndex)
    {
        OrderResult createOrderResult = null;
        
        if (pBrandConfig instanceof DmsObnefenConfig)
        {
            DmsObnefenConfig dmsBrandConfig = (DmsObnefenConfig)pBrandConfig;
            createOrderResult = this.dmsHandler.createOrder(pCreateOrderRequest, dmsBrandConfig);
        }
        else if (pBrandConfig instanceof OrderInfo)
        {
            createOrderResult = this.passHandler.createOrder(pCreateOrderRequest, (OrderInfo)pBrandConfig);
        }
        else if (pBrandConfig instanceof ConnectCheckInfo)
        {
            LOG.warn("Order create to DMS-BB is not implemented");
            throw new ConnectorException("Order create to DMS-BB is not implemented");
        }

        return createOrderResult;
    }    

    
    @Override
    public OrderResponse appendOrder(OrderRequest pAppendOrderRequest)
    {
        try
        {
            return doAppendOrder(pAppendOrderRequest);
        }
        catch (ConnectorException e)
        {
            DmsCommands.sendProblemEmail(context, pAppendOrderRequest.brand);
            throw e;
        }
    }
    
    
    /**
     * Ermittelt den DMS-Handler und startet appendOrder.
     * 
     * @param pAppendOrderRequest AppendOrderRequest
     * @return AppendOrderResult von DmsBb, Dms oder PaSS
     */
    private OrderResponse doAppendOrder(OrderRequest pAppendOrderRequest)
    {
        List<OrderResponse> lstResult = new ArrayList<OrderResponse>();
        List<BaseRecord> brandConfigList = brandConfigs.get(pAppendOrderRequest.brand);
        if (brandConfigList == null)
        {
            LOG.warn("AppendOrder for brand {} not configured", pAppendOrderRequest.brand.user24Code());
            throw new ConnectorException("AppendOrder for brand '" + pAppendOrderRequest.brand.user24Code() + "' not configured");
        }
        
        
        // execute for all PLUs in configuration
        for (int i = 0; i < brandConfigList.size(); i++)
        {
            // The same request object is passed for every config, and appendOrderFor may overwrite
            // its orderId and customerReference. Index 0 therefore has to run first, while the
            // request still carries the main DMS order id; index 1 then works on the copy.
            OrderResponse appendOrderResult = appendOrderFor(pAppendOrderRequest, brandConfigList.get(i), i, i != 0);
            if (appendOrderResult != null)
                lstResult.add(appendOrderResult);
        }
        return lstResult.get(0);
    }


    /**
     * Executes appendOrder for given config
     * 
     * @param pAppendOrderRequest AppendOrderRequest
     * @param pBrandConfig BrandConfig
     * @param pConfigIndex PluIndex
     * @param pDoCheck flag - ob die Kopie der Bestellung zuerst sichergestellt werden soll
     * @return AppendOrderResult von DmsBb, Dms oder PaSS, null wenn keine Kopie angelegt werden konnte
     */
    private OrderResponse appendOrderFor(OrderRequest pAppendOrderRequest, BaseRecord pBrandConfig, int pConfigIndex, boolean pDoCheck)
    {
        OrderResponse appendOrderResult = null;
        if (pBrandConfig instanceof ConnectCheckInfo)
        {
            // A DMS-BB config is appended to only at index 0. At other positions the result stays
            // null and is not collected.
            if (pConfigIndex == 0) 
			{
				appendOrderResult = this.legacyHandler.appendOrder(pAppendOrderRequest, (ConnectCheckInfo) pBrandConfig);
            }
            else
            {
                LOG.warn("Order copy to DMS-BB is not implemented");
            }
        }
		else if (pBrandConfig instanceof DmsObnefenConfig)
        {
            DmsObnefenConfig dmsBrandConfig = (DmsObnefenConfig)pBrandConfig;
            // Only index 1 is treated as the copy. Index 0 and any index from 2 upwards take the
            // main branch with the request as it stands.
            if (pConfigIndex == 1)
            {
                String originalDmsOrderId = pAppendOrderRequest.orderId;
                // With pDoCheck false, ensureOrderCopy is skipped, so orderId must already name an
                // order in this DMS.
                if (pDoCheck)
                    if (!ensureOrderCopy(pAppendOrderRequest, pBrandConfig))
                        return null;
                
                // initialize cust-ref with original order-Id
                if (StringUtils.isBlank(pAppendOrderRequest.customerReference))
                    pAppendOrderRequest.customerReference = originalDmsOrderId + ">" + pAppendOrderRequest.orderId + "_" + pAppendOrderRequest.brand.user24Code();
                LOG.debug("Dms copy to Obnefen with orderId {} -> {}", originalDmsOrderId, pAppendOrderRequest.orderId);
            }
            else
                LOG.debug("Dms main to Obnefen with orderId {}", pAppendOrderRequest.orderId);
            appendOrderResult = this.dmsHandler.appendOrder(pAppendOrderRequest, dmsBrandConfig);
        }
        else if (pBrandConfig instanceof OrderInfo)
        {
            if (pConfigIndex == 1)
            {
                String originalDmsOrderId = pAppendOrderRequest.orderId;
                if (pDoCheck)
                    if (!ensureOrderCopy(pAppendOrderRequest, pBrandConfig))
                        return null;
                
                // initialize cust-ref with original order-Id
                if (StringUtils.isBlank(pAppendOrderRequest.customerReference))
                    pAppendOrderRequest.customerReference = originalDmsOrderId + ">" + pAppendOrderRequest.orderId + "_" + pAppendOrderRequest.brand.user24Code();
                LOG.debug("Dms copy to PaSS with OrderId {} -> {}", originalDmsOrderId, pAppendOrderRequest.orderId);
            }
            else
                LOG.debug("Dms main to PaSS with OrderId {}", pAppendOrderRequest.orderId);
            appendOrderResult = this.passHandler.appendOrder(pAppendOrderRequest, (OrderInfo)pBrandConfig);
        }

        return appendOrderResult;
    }    
    
    
    @Override
    public OrderUpdateResponse submitOrder(OrderEditRequest pSubmitOrderRequest)
    {
        try
        {
            return doSubmitOrder(pSubmitOrderRequest);
        }
        catch (ConnectorException e)
        {
            DmsCommands.sendProblemEmail(context, pSubmitOrderRequest.brand);
            throw e;
        }
    }


    /**
     * Submits an order, directly for DmsProtocol level 3.x
     * 
     * @param pSubmitOrderRequest SubmitOrderRequest
     * @return SubmitOrderResult
     */
    private OrderUpdateResponse doSubmitOrder(OrderEditRequest pSubmitOrderRequest)
    {
        List<OrderUpdateResponse> lstResult = new ArrayList<OrderUpdateResponse>();
        List<BaseRecord> brandConfigList = brandConfigs.get(pSubmitOrderRequest.brand);
        if (brandConfigList == null)
        {
            LOG.warn("SubmitOrder for brand {} not configured", pSubmitOrderRequest.brand.user24Code());
            throw new ConnectorException("SubmitOrder for brand '" + pSubmitOrderRequest.brand.user24Code() + "' not configured");
        }
        
        
        // execute for all PLUs in configuration
        for (int i = 0; i < brandConfigList.size(); i++)
        {
            BaseRecord brandConfig = brandConfigList.get(i);
            if (brandConfig instanceof DmsObnefenConfig)
            {
                // A switch on a String throws NullPointerException when protocolVersion is null.
                // Versions "3.0" and "3.1" submit directly; every other value goes through create
                // and append.
                switch (((DmsObnefenConfig) brandConfig).protocolVersion)
                {
                    case "3.0":
                    case "3.1":
                        // Ausführung für DMS-Protokoll-Version 3.x
                        lstResult.add(this.dmsHandler.submitOrder(pSubmitOrderRequest, (DmsObnefenConfig) brandConfig));
                        break;
                    
                    default:
                        // Ausführung für andere DMS-Protokoll-Versionen über Create und Append
                        lstResult.add(submitOrderFor(pSubmitOrderRequest, brandConfig, i, false));
                }
            }
            else if (brandConfig instanceof OrderInfo)
            {
                // For PaSS, true keeps the order id from create out of the result.
                lstResult.add(submitOrderFor(pSubmitOrderRequest, brandConfig, i, true));
            }
            else if (brandConfig instanceof ConnectCheckInfo)
            {
                // When this exception is thrown, configs earlier in the list have already been
                // submitted.
                LOG.warn("Order submit to DMS-BB is not implemented");
                throw new ConnectorException("Order submit to DMS-BB is not implemented");
            }
        }
        // Only the first config's result is returned. An empty config list makes get(0) throw.
        return lstResult.get(0);
    }


    /**
     * Executes submitOrder for given config
     * 
     * @param pSubmitOrderRequest SubmitOrderRequest
     * @param pBrandConfig BrandConfig
     * @param pConfigIndex PluIndex
     * @param pNoOrderIdChange flag - wenn gesetzt: die orderId von create wird nicht ins Ergebnis übernommen
     * @return SubmitOrderResult von Dms oder PaSS
     */
    private OrderUpdateResponse submitOrderFor(OrderEditRequest pSubmitOrderRequest, BaseRecord pBrandConfig, int pConfigIndex, boolean pNoOrderIdChange)
    {
        OrderResponse appendOrderResult;
        OrderUpdateResponse result = null;
        
        OrderResult createResult = createOrderFor(OrderConverter.toOrderFromSubmit(pSubmitOrderRequest), pBrandConfig, pConfigIndex);
        if (createResult != null && createResult.orderAccepted)
        {
            // pDoCheck is false because the order just created already lives in this DMS.
            // pConfigIndex still decides whether the copy branch that sets customerReference is
            // taken.
            appendOrderResult = appendOrderFor(OrderConverter.toOrderAppendRequest(pSubmitOrderRequest, createResult.orderId), pBrandConfig, pConfigIndex, false);
            result = OrderConverter.toAppendResult(appendOrderResult);
            // bei PaSS keine orderId anpassen !
            if (!pNoOrderIdChange)
                    result.orderId = createResult.orderId;
        }
        // This is reached when create returned null, was not accepted, or toAppendResult gave
        // null. The result then echoes dealer, country and customer reference from the request,
        // with orderAccepted false.
        if (result == null)
        {
            result = new OrderUpdateResponse();
            // Copy request-data
            result.dealerId = pSubmitOrderRequest.dealerId;
            result.country = pSubmitOrderRequest.countryISO3;
            result.customerReference = pSubmitOrderRequest.customerReference;
            result.orderAccepted = false;
            // bei PaSS keine orderId anpassen !
            if (!pNoOrderIdChange)
                result.orderId = createResult != null ? createResult.orderId : null;
            // Without a create result, the message names the brand instead.
            result.message = createResult != null ? createResult.message : "Order could not be created for brand: " + pSubmitOrderRequest.brand.name();
        }

        return result;
    }


    /**
     * Stellt sicher, dass es zur Bestellung eine Kopie im zweiten DMS gibt, und setzt deren Bestellnummer
     * in den Request. Wenn copiedOrderIds die Bestellnummer enthält, wird die zugeordnete Kopie genommen und
     * keine neue Bestellung angelegt.
     *
     * @param pAppendOrderRequest AppendOrderRequest
     * @param pBrandConfig Second DMS config
     * @return true, wenn eine Kopie vorhanden ist oder angelegt wurde
     */
    private boolean ensureOrderCopy(OrderRequest pAppendOrderRequest, BaseRecord pBrandConfig)
    {
        OrderResult createOrderResult = null;
        
        String originalDmsOrderId = pAppendOrderRequest.orderId;
        // A stored mapping is kept, so later appends with the same original id reuse the same copy.
        if (this.copiedOrderIds.containsKey(originalDmsOrderId))
        {
            // The copy's id replaces the original in the request, and the caller then appends to
            // the copy.
            pAppendOrderRequest.orderId = this.copiedOrderIds.get(originalDmsOrderId);
            return true;
        }

        OrderDetailRequest getOrderRequest = new OrderDetailRequest();
        getOrderRequest.brand = pAppendOrderRequest.brand;
        getOrderRequest.dmsOrderId = pAppendOrderRequest.orderId;
        getOrderRequest.dmsOrderCategory = pAppendOrderRequest.dmsOrderCategory;
        // Customer data for the copy is read through getOrder, which asks the first config of the
        // brand and throws ConnectorException when the brand has no configs.
        OrderDetail orderDetailsResult = getOrder(getOrderRequest);

        CustomerLookup createRequest = new CustomerLookup();
        createRequest.brand = pAppendOrderRequest.brand;
        createRequest.dealerId = pAppendOrderRequest.dealerId;
        // A null result still yields a copy, with "-" as customer number and name and no contract,
        // VIN, plate or order type.
        createRequest.customerNumber = orderDetailsResult == null ? "-" : orderDetailsResult.customerNumber;
        createRequest.customerName = orderDetailsResult == null ? "-" : orderDetailsResult.customerName;
        if (orderDetailsResult != null)
        {
            createRequest.customerContract = orderDetailsResult.customerContract;
            createRequest.vin = orderDetailsResult.vin;
            createRequest.licensePlate = orderDetailsResult.licensePlate;
            createRequest.orderType = orderDetailsResult.orderType;
        }
        if (pBrandConfig instanceof DmsObnefenConfig)
            createOrderResult = this.dmsHandler.createOrder(createRequest, (DmsObnefenConfig)pBrandConfig);
        else if (pBrandConfig instanceof OrderInfo)
            createOrderResult = this.passHandler.createOrder(createRequest, (OrderInfo)pBrandConfig);
        else
        {
            // Config types other than DmsBrandConfig and Pass2xConfig get no copy. Returning false
            // makes appendOrderFor return null, so the append to this config is skipped.
            LOG.warn("no copy for orderId {}!", pAppendOrderRequest.orderId);
            return false;
        }
        if (createOrderResult == null || !createOrderResult.orderAccepted || StringUtils.isBlank(createOrderResult.orderId))
        {
            LOG.warn("no copy for orderId {}!", pAppendOrderRequest.orderId);
            return false;
        }
        this.copiedOrderIds.put(originalDmsOrderId, createOrderResult.orderId);
        // From here on the request carries the copy's order id instead of the original one.
        pAppendOrderRequest.orderId = createOrderResult.orderId;
        return true;
    }
        
    
    private void logFailedBrands(Collection<Collection<String>> pLstAllFailedBrands)
    {
        synchronized (pLstAllFailedBrands)
        {
            for (Collection<String> failedBrands : pLstAllFailedBrands)
            {
                LOG.debug("-> Failed brands: " + Arrays.toString(failedBrands.toArray(new String[] { })));
            }
        }
    }
}
