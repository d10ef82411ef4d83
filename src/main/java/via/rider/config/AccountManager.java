package via.rider.config;

import via.rider.ViaRiderApplication;
import via.rider.frontend.response.WidgetResponse;
import via.rider.frontend.response.PricingInfoResponse;
import via.rider.frontend.entity.account.RiderAccount;
import via.rider.frontend.entity.persona.PersonasInfo;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.repository.AccountResponseRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.Optional;

/** The signed-in rider's account and the rider configuration, in memory and (the account) on disk. */
public class AccountManager {

    private final AccountResponseRepository accountRepository =
            new AccountResponseRepository(ViaRiderApplication.getInstance());
    private GetAccountResponse account;
    private AccountResponse configuration;

    public AccountResponseRepository getAccountRepository() {
        return accountRepository;
    }

    /** The account of this run, else the one kept from an earlier run. */
    public Optional<GetAccountResponse> getAccount() {
        return Optional.ofNullable(account != null ? account : accountRepository.getAccountResponse());
    }

    public void setAccount(GetAccountResponse account) {
        this.account = account;
        accountRepository.save(account);
    }

    /** The account, or null before any. */
    public GetAccountResponse getAccountResponse() {
        return getAccount().orElse(null);
    }

    public GetAccountResponse getUserProfile() {
        return getAccountResponse();
    }

    /** Keeps the rider's profiles as the last persona call returned them, with the account. */
    public void setPersonas(PersonasInfo personas) {
        GetAccountResponse current = getAccountResponse();
        if (current != null) {
            current.setPersonas(personas);
            setAccount(current);
        }
    }

    public void updatePersonas(PersonasInfo personas) {
        setPersonas(personas);
    }

    /** The account as loaded for a new city. */
    public void saveCityConfig(GetAccountResponse response) {
        setAccount(response);
    }

    public void update(AccountResponse response) {
        configuration = response;
    }

    /** The rider configuration last received (it also names the login integrations); null before any. */
    public AccountResponse getConfiguration() {
        return configuration;
    }

    public void clear() {
        account = null;
        configuration = null;
    }

    /** The promo codes screen's title as the rider configuration names it; null when it names none. */
    public String getPromoCodeScreenTitle() {
        return riderConfiguration().getToolbarTitle(RiderConfigurationRepository.PROMO_CODES_TOOLBAR_TITLE);
    }

    /** The subscription's brand name as the rider configuration names it. */
    public String getSubscriptionBrandName() {
        return riderConfiguration().getToolbarTitle(RiderConfigurationRepository.VIAPASS_TOOLBAR_TITLE);
    }

    /** The subscription service's name, which is its brand name. */
    public String getServiceName() {
        return getSubscriptionBrandName();
    }

    private RiderConfigurationRepository riderConfiguration() {
        return RiderConfigurationRepository.getInstance(ViaRiderApplication.getInstance());
    }

    private PricingInfoResponse pricingInfo;
    private WidgetResponse widgetResponse;

    /** The account loaded in this run; null before the account call answers. */
    public GetAccountResponse getCachedAccount() {
        return account;
    }

    /** What is kept on disk from earlier runs. */
    public AccountResponseRepository getPersistedData() {
        return accountRepository;
    }

    /** The city's pricing as last received; null before any. */
    public PricingInfoResponse getPricingInfo() {
        return pricingInfo;
    }

    /** The promotion widget as last received; null when there is none. */
    public WidgetResponse getWidgetResponse() {
        return widgetResponse;
    }

    public void setPricingInfo(PricingInfoResponse pricingInfo) {
        this.pricingInfo = pricingInfo;
    }

    /** Takes the account kept from an earlier run as this run's until a fresh one is loaded. */
    public void setAccountResponse(AccountResponse response) {
        if (response instanceof GetAccountResponse) {
            account = (GetAccountResponse) response;
        }
    }

    /** Drops the account held for this run, so the next read takes the one kept on disk. */
    public void refresh() {
        account = null;
    }

    /** Keeps an updated rider account (balance, cards) in the account held. */
    public void setAccount(RiderAccount riderAccount) {
        GetAccountResponse current = getAccountResponse();
        if (current != null) {
            current.setRiderAccount(riderAccount);
            setAccount(current);
        }
    }
}
