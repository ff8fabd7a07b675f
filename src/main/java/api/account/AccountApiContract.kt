package api.account

// Marker interface with no endpoints.
interface AccountApiContract
